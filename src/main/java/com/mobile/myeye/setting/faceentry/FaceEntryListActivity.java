/*
 * Shows the faces stored on a device channel and lets the user add or delete them. initLayout
 * reads devSn and channel from the starting intent and sends the FaceAIUserList command.
 * OnFunSDKResult refills faceUsers from the reply and refreshes the grid adapter, which was built
 * on that same list. Adding goes through FaceAddActivity, and a 200 result from it reloads the
 * list. A long press asks for confirmation, then sends a FaceImport delete packet made by
 * buildPacket from the face's cached image and a JSON command; the reply removes that entry and
 * its cached image.
 */
package com.mobile.myeye.setting.faceentry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.GridView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.faceentry.entity.FaceAIUser;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.base.BaseActivity;
import app.face.entry.FaceImageAdapter;
import app.face.entry.ItemLongClickListener;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceEntryListActivity extends BaseActivity implements ItemLongClickListener {

    public GridView faceGrid;
    public FaceImageAdapter faceAdapter;
    public List<FaceAIUser> faceUsers = new ArrayList<>();
    public String devSn;
    public int channel;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_face_list);
        faceGrid = (GridView) findViewById(R.id.gridView);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        devSn = intent.getStringExtra("devSn");
        channel = intent.getIntExtra("channel", -1);

        // Without a serial or channel no command can be addressed, so the screen closes; -1 is the
        // default when the channel extra is absent.
        if (devSn == null || channel == -1) {
            finish();
            return;
        }

        faceAdapter = new FaceImageAdapter(this, faceUsers, devSn);
        faceGrid.setAdapter(faceAdapter);
        faceAdapter.setListener(this);
        LoadingDialog.show(this);
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        // The reply arrives in OnFunSDKResult, which dismisses the loading dialog.
        FunSDK.DevCmdGeneral(getUserId(), devSn, 2504, "FaceAIUserList",
                4096, 5000, null, -1, 0);
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add_face:
                Intent intent = new Intent(this, FaceAddActivity.class);
                intent.putExtra("devSn", devSn);
                intent.putExtra("channel", channel);
                // Request 100 pairs with the result-200 check in onActivityResult.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only messages with what 5131 are handled; the two commands this screen sends are told
        // apart by msgContent.str.
        if (msg.what == 5131) {
            LoadingDialog.dismiss();
            if (msg.arg1 < 0) {
                if (msgContent.str.equals("FaceAIUserList")) {
                    // For the list command this one error code returns with no error shown,
                    // leaving the grid as it was.
                    if (msg.arg1 == -11405) {
                        return 0;
                    }
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str,
                            true);
                } else {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                }
            } else if (msgContent.pData != null && msgContent.pData.length > 0) {
                if (msgContent.str.equals("FaceAIUserList")) {
                    HandleConfigData<List<FaceAIUser>> info = new HandleConfigData<>();
                    if (info.getDataObj(DataConverter.bytesToString(msgContent.pData), FaceAIUser.class)) {
                        List<FaceAIUser> userList = (List<FaceAIUser>) info.getObj();
                        // The list is refilled in place rather than replaced, because faceAdapter
                        // was constructed with this list object.
                        if (faceUsers.size() != 0) {
                            faceUsers.clear();
                        }
                        faceUsers.addAll(userList);
                        if (faceAdapter != null) {
                            faceAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (msgContent.str.equals("FaceImport")) {
                    // Any non-error FaceImport reply carrying data is treated as a completed
                    // delete.
                    Toast.makeText(FaceEntryListActivity.this, FunSDK.TS("Delete_Success"), Toast.LENGTH_SHORT).show();
                    // seq echoes the position sent with the delete, so it is used as the list
                    // index. This holds only while the list order is unchanged since the long
                    // press; the bound check skips positions past the end.
                    if (msgContent.seq < faceUsers.size()) {
                        FaceAIUser user = faceUsers.get(msgContent.seq);
                        // Cached images are named devSn_FaceID.jpg under MyEyeApplication.fileDir,
                        // the same path the delete request reads its picture from.
                        String filePath = MyEyeApplication.fileDir + "/" + devSn + "_" + user.getFaceID() + ".jpg";
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // A face added later under the same ID has its image asked for again.
                        faceAdapter.requested.remove(user.getFaceID());
                        faceUsers.remove(msgContent.seq);
                        faceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 200) {
            // FaceAddActivity returns 200 only after its camera step returned 200, so the list is
            // fetched again to show the new face.
            FunSDK.DevCmdGeneral(getUserId(), devSn, 2504, "FaceAIUserList",
                    4096, 5000, null, -1, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemLongClick(final int position) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(FaceEntryListActivity.this);
        alertDialog.setTitleText(FunSDK.TS("are_you_sure_to_delete_face_information"));
        alertDialog.setCancelText(FunSDK.TS("Cancel"));
        alertDialog.setConfirmText(FunSDK.TS("OK"));
        alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                FaceAIUser user = faceUsers.get(position);
                // The body is {Name: FaceImport, SessionID, FaceImport: {FaceID, Action: del}}. A
                // JSONException only prints a trace, and the partly filled object is still sent.
                JSONObject object = new JSONObject();
                try {
                    object.put("Name", "FaceImport");
                    object.put("SessionID", "0x00000002");
                    JSONObject delObj = new JSONObject();
                    delObj.put("FaceID", user.getFaceID());
                    delObj.put("Action", "del");
                    object.put("FaceImport", delObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = object.toString();
                String filePath = MyEyeApplication.fileDir + "/" + devSn + "_" + user.getFaceID() + ".jpg";
                // The face's cached image, or an empty array when there is none, goes into the
                // packet ahead of the JSON.
                byte[] buffer = readFileBytes(filePath);
                byte[] packetData = buildPacket(buffer, json);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                // position is passed as the sequence number so the reply can tell which list entry
                // to remove.
                FunSDK.DevCmdGeneral(getUserId(), devSn, 3014, "FaceImport",
                        4 * 1024, 5000, packetData, -1, position);
            }
        }).show();
    }

    /**
     * Returns the whole file as bytes, or an empty array when the file is missing or empty. The
     * array is sized from file.length(), so a 5,000-byte file yields 5,000 bytes. On an I/O error
     * the stack trace is printed and the array is returned as filled so far.
     */
    public final byte[] readFileBytes(String url) {
        File file = new File(url);
        if (!file.exists() || file.length() == 0)
            return new byte[0];
        byte[] data = new byte[(int) file.length()];
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            byte[] mData = new byte[(int) file.length()];
            while (fis.read(mData) != -1) {
                System.arraycopy(mData, 0, data, 0, mData.length);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    // 32-byte header (picture length at offset 0, JSON length at offset 8), then picture data, then JSON
    public final byte[] buildPacket(byte[] picData, String jsonStr) {
        // For example, a 1,000-byte picture and 80-byte JSON give 32 + 1,000 + 80 = 1,112 bytes,
        // with the picture at offset 32 and the JSON at 1,032. Header bytes 4–7 and 12–31 stay
        // zero, and an empty picture puts the JSON directly at 32.
        byte[] buf = new byte[32];
        byte[] p1 = intToBytes(picData.length);
        System.arraycopy(p1, 0, buf, 0, p1.length);
        // getBytes() uses the platform default charset. The sizes and copies below call it again
        // and rely on every call giving the same length.
        byte[] p2 = intToBytes(jsonStr.getBytes().length);
        System.arraycopy(p2, 0, buf, 8, p2.length);
        byte[] b2 = new byte[buf.length + picData.length + jsonStr.getBytes().length];
        System.arraycopy(buf, 0, b2, 0, buf.length);
        System.arraycopy(picData, 0, b2, buf.length, picData.length);
        System.arraycopy(jsonStr.getBytes(), 0, b2, buf.length + picData.length,
                jsonStr.getBytes().length);

        return b2;
    }

    // little-endian
    public final byte[] intToBytes(int num) {
        // For 1,112 (0x458) the result is 0x58, 0x04, 0x00, 0x00, lowest byte first.
        byte[] byteNum = new byte[4];
        byteNum[3] = (byte) ((num >> 24) & 0xFF);
        byteNum[2] = (byte) ((num >> 16) & 0xFF);
        byteNum[1] = (byte) ((num >> 8) & 0xFF);
        byteNum[0] = (byte) ((num) & 0xFF);
        return byteNum;
    }
}

/*
 * Lists device faces as rows of name and image, filling each image from a per-device JPEG cache
 * and fetching missing ones from the device through FunSDK. getView binds a row and calls
 * loadFaceImage, which shows the file at fileDir/devId_faceID.jpg or, if that file is absent or
 * empty, shows a placeholder and sends a GetFaceImage command carrying the face ID. Replies reach
 * OnFunSDKResult through the handle registered in the constructor; it writes the image to that
 * same path and calls notifyDataSetChanged, so the next getView finds the file. The requested set
 * links both paths: loadFaceImage adds to it and a failed write removes the ID again, so a later
 * bind retries.
 */
package app.face.entry;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.faceentry.entity.FaceAIUser;
import com.mobile.optimus.connect.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.player.core.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceImageAdapter extends BaseAdapter implements IFunSDKResult {

    public ItemLongClickListener listener;
    public Context context;
    public List<FaceAIUser> faces;
    public String devId;
    /**
     * Handle returned when this adapter registers as the FunSDK result receiver; each GetFaceImage
     * command is sent with it.
     */
    public int sdkHandle;
    // Faces whose image was already asked of the device: each is asked once.
    public Set<Integer> requested = new HashSet<>();

    public void setListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    public FaceImageAdapter(Context context, List<FaceAIUser> faces, String devId) {
        this.context = context;
        this.faces = faces;
        this.devId = devId;
        // Registration happens in the constructor, so sdkHandle is set before any getView can send
        // a command.
        sdkHandle = FunSDK.RegUser(this);//注册sdk回调
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return faces == null ? 0 : faces.size();
    }

    @Override
    public Object getItem(int i) {
        return faces.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new row inflates the layout and stores its holder in the tag, and a
        // reused row reads the holder back, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face_image, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_face);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is rebound on every bind because a recycled view would otherwise report the
        // position of the row it showed before.
        bindLongClick(holder, i);
        FaceAIUser user = faces.get(i);
        holder.nameView.setText(user.getName());
        loadFaceImage(holder, i, user);
        return convertView;
    }

    public final void bindLongClick(ViewHolder holder, final int i) {
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(i);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
    }

    /**
     * 加载人脸图片
     */
    public final void loadFaceImage(ViewHolder holder, int i, FaceAIUser user) {
        // OnFunSDKResult builds the same path from the reply's seq, so the file it saves is found
        // here on the next bind.
        String path = MyEyeApplication.fileDir + "/" + devId + "_" + user.getFaceID() + ".jpg";
        File file = new File(path);
        // A zero-length file counts as missing. Its image is asked of the device only at the first
        // such bind, not again on the rebinds that each saved reply causes.
        if (!file.exists() || file.length() <= 0) {//1.如果文件不存在，或者文件本身是损坏的（文件长度为0）
            Picasso.with(context)
                    .load(R.drawable.bg)
                    .into(holder.image);
            // Set.add tests and marks in one step; only a failed write in OnFunSDKResult clears
            // the mark again.
            if (!requested.add(user.getFaceID())) {
                return;
            }
            // The body names GetFaceImage and nests the face ID under that key, e.g. Name
            // GetFaceImage with GetFaceImage {FaceID: 7}; the face ID is also the command's last
            // argument, and OnFunSDKResult takes msgContent.seq as that ID.
            JSONObject json = new JSONObject();
            try {
                json.put("SessionID", "0x00000001");
                json.put("Name", "GetFaceImage");
                JSONObject faceJSON = new JSONObject();
                faceJSON.put("FaceID", user.getFaceID());
                json.put("GetFaceImage", faceJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 向设备请求人脸图片
            FunSDK.DevCmdGeneral(
                    sdkHandle,
                    devId,
                    2506,
                    "GetFaceImage",
                    -1,
                    5000,
                    json.toString().getBytes(),
                    -1,
                    user.getFaceID()
            );
        } else {//2.如果文件存在，且有文件内容
            // The image is read from the file rather than a resource, decoded at 90dp square and
            // center-cropped, with the placeholder shown while Picasso reads it.
            RequestCreator request = Picasso
                    .with(context)
                    .load(new File(path));
            request.placeholder(R.drawable.bg);
            request.resize(StringUtils2.dpToPx(context, 90.0F), StringUtils2.dpToPx(context, 90.0F));
            request.centerCrop();
            request.into(holder.image);
        }

    }

    /**
     * 响应回调：保存设备返回的人脸图片并刷新列表
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only a reply with what 5131, a non-negative arg1, non-empty pData and str GetFaceImage
        // is saved; any other message is ignored, and 0 is returned on every path.
        if (msg.what == 5131) {
            if (msg.arg1 >= 0) {
                if (msgContent.pData != null && msgContent.pData.length > 0) {
                    if (msgContent.str.equals("GetFaceImage")) {
                        // msgContent.seq is used as the face ID that was sent with the command,
                        // which gives the path loadFaceImage checks.
                        String path = MyEyeApplication.fileDir + "/" + devId + "_" + msgContent.seq + ".jpg";
                        File file = new File(path);
                        FileOutputStream fos = null;
                        try {
                            // Opening the stream replaces any earlier content of the file.
                            fos = new FileOutputStream(file);
                            fos.write(msgContent.pData);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // If the file cannot be opened nothing was written, so only the ID is
                            // cleared, letting a later bind ask again.
                            requested.remove(msgContent.seq);
                            return 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write can leave a partial file of nonzero length that
                            // loadFaceImage would accept, so it is deleted before the ID is
                            // cleared.
                            file.delete();
                            requested.remove(msgContent.seq);
                            return 0;
                        } finally {
                            // The stream is closed on every path, including the early returns
                            // above.
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Picasso drops its copy of an earlier face under this ID, and rebinding
                        // the rows lets loadFaceImage show the new file.
                        Picasso.with(context).invalidate(file);
                        notifyDataSetChanged();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Holds one row's views and is kept in the row's tag; as an inner class each instance also
     * refers to this adapter.
     */
    public class ViewHolder {
        public ImageView image;
        public TextView nameView;
    }
}

/*
 * Runs device file searches through FunSDK and turns the asynchronous 5101 reply into a sorted
 * list handed to a listener. Searches go out under the user id registered for this object when it
 * is built, and the SDK answers through OnFunSDKResult, which rebuilds the shared files list in
 * place. The listener receives either that list or the error message. getFiles returns the same
 * live list, so its contents change on each successful reply. Before each new file search, a
 * picture search is stopped if picSearchActive is set.
 */
package app.player.view;

import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.data.DataConverter;

public abstract class FileSearcher implements IFunSDKResult {
    public boolean ascending = false;
    public FileResultListener listener;
    public boolean picSearchActive = false;
    /**
     * Cleared and refilled on each successful 5101 reply rather than replaced, so references taken
     * earlier see the new contents.
     */
    public List<H264_DVR_FILE_DATA> files = new ArrayList<>();
    public int userId = FunSDK.RegUser(this);

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5101: {
                // A negative arg1 is an error and leaves the previous results untouched; zero
                // clears the list and reports an empty one.
                if (msg.arg1 >= 0) {
                    files.clear();
                    int length = msg.arg1;
                    // Each record must exist before bytesToObj fills the array from pData, so arg1
                    // empty records are allocated first.
                    H264_DVR_FILE_DATA[] recordInfo = new H264_DVR_FILE_DATA[length];
                    for (int i = 0; i < recordInfo.length; i++) {
                        recordInfo[i] = new H264_DVR_FILE_DATA();
                    }
                    DataConverter.bytesToObj(recordInfo, msgContent.pData);
                    for (int i = 0; i < length; i++) {
                        Log.e("SearchFile", recordInfo[i].toString());
                        files.add(recordInfo[i]);
                    }

                    if (!files.isEmpty())
                        Collections.sort(files, new Comparator<H264_DVR_FILE_DATA>() {
                            @Override
                            public int compare(H264_DVR_FILE_DATA fileData, H264_DVR_FILE_DATA p1) {
                                if (ascending) {
                                    return fileData.st_3_beginTime.getTime(0).compareTo(p1.st_3_beginTime.getTime(0));
                                }
                                return p1.st_3_beginTime.getTime(0).compareTo(fileData.st_3_beginTime.getTime(0));
                            }
                        });
                    if (listener != null) {
                        listener.onFilesFound(files, msgContent.seq);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(msg, msgContent);
                    }
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    public List<H264_DVR_FILE_DATA> getFiles() {
        return files;
    }

    public void searchFiles(String mCurDevId, H264_DVR_FINDINFO stuFindInfo) {
        if (userId != 0) {
            stopPicSearch(mCurDevId);
            // Results come back as message 5101 under userId; the last argument is 0 here, where
            // searchFilesOfType passes its type.
            FunSDK.DevFindFile(userId, mCurDevId, DataConverter.toBytes(stuFindInfo), 1000, 10 * 1000, 0);
        }

    }

    public void searchFilesOfType(String mCurDevId, H264_DVR_FINDINFO stuFindInfo, int type) {
        if (userId != 0) {
            stopPicSearch(mCurDevId);
            FunSDK.DevFindFile(userId, mCurDevId, DataConverter.toBytes(stuFindInfo), 1000, 10 * 1000, type);
        }

    }

    public void setListener(FileResultListener listener) {
        this.listener = listener;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void stopPicSearch(String mCurDevId) {
        if (picSearchActive) {
            FunSDK.StopDevSearchPic(userId, mCurDevId, 0);
        }
    }

    public interface FileResultListener {
        void onFilesFound(Object files, int seq);

        void onError(Message msg, MsgContent msgContent);
    }

}

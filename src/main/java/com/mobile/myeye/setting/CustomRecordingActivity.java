/*
 * Records a short audio clip and lets the user play it back, discard it, or pass its path on to
 * channel selection. A state field moves from 1 (idle) to 2 (recording) to 4 (recorded), and the
 * record, cancel and confirm icons follow it. One Handler drives both the on-screen clock and the
 * five-second recording limit: while recording it counts messages 5 down to 0 and stops the
 * recorder at 0, and while playing it counts 0 up to 5. At startup, an existing non-empty
 * recording file puts the screen straight into state 4.
 */
package com.mobile.myeye.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;
import app.ui.dialog.DialogUtils;
import app.core.AudioRecorder;

import java.io.File;
import java.io.IOException;

public class CustomRecordingActivity extends BaseActivity {

    TextView hintText;
    TextView timeText;
    ImageView recordIcon;
    ImageView cancelIcon;
    ImageView confirmIcon;
    ImageView soundIcon;
    AudioRecorder recorder; // 音频录制工具类
    private MediaPlayer player;
    private boolean playing;
    /**
     * Only 1, 2 and 4 are ever assigned, and toggleRecording and the handler branch on exactly
     * these values.
     */
    private int state = 1; // 1:未录制 ; 2:正在录制 ; 4:录制完成
    /**
     * The recorder is given this path as is, while playback and the startup check use it with
     * ".wav" appended, e.g. appDir + "testRecord.pcm.wav".
     */
    String recordPath = MyEyeApplication.appDir + "testRecord.pcm";
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message code is also the number of seconds shown, so "00:0" + code only formats
            // the single digits 0 to 5; any other code falls to default, which ends the chain.
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    timeText.setText("00:0" + msg.what);
                    // Playback counts up: 0 shows 00:00 and queues 1, and so on until 5 queues 6,
                    // which hits default, so the clock stops at 00:05 even if the clip plays
                    // longer.
                    if (playing) {
                        hintText.setVisibility(View.INVISIBLE);
                        soundIcon.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(msg.what + 1, 1000);
                        return;
                    }
                    // Reached either when the countdown from 5 hits 0 after five seconds or at
                    // once when the user taps stop, which posts 0 directly. Clearing the queue
                    // first drops the remaining countdown steps, so the recorder is stopped only
                    // once.
                    if (msg.what == 0 && state == 2) {
                        handler.removeCallbacksAndMessages(null);
                        recorder.stopRecord();
                        state = 4;
                        cancelIcon.setVisibility(View.VISIBLE);
                        confirmIcon.setVisibility(View.VISIBLE);
                        hintText.setText(FunSDK.TS("Listen_Or_Save_Recording"));
                        soundIcon.setVisibility(View.INVISIBLE);
                        timeText.setText("00:00");
                        recordIcon.setImageResource(R.drawable.ic_audition);
                    }
                    // While recording this counts 5, 4 and so on down to 0. After the stop branch
                    // it posts -1, which the default case ignores.
                    handler.sendEmptyMessageDelayed(msg.what - 1, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_recording);

        initViews();

    }

    private void initViews() {
        hintText = (TextView) findViewById(R.id.tv_hint2);
        soundIcon = (ImageView) findViewById(R.id.iv_sound);
        cancelIcon = (ImageView) findViewById(R.id.iv_cancel);
        recordIcon = (ImageView) findViewById(R.id.iv_recording);
        confirmIcon = (ImageView) findViewById(R.id.iv_confirm);
        timeText = (TextView) findViewById(R.id.tv_time);
        soundIcon.setVisibility(View.INVISIBLE);
        // Only a file with content counts as a saved recording; a missing or zero-length file
        // leaves the screen in state 1.
        File file = new File(recordPath + ".wav");
        if (file.exists() && file.length() > 0) {
            state = 4;
            cancelIcon.setVisibility(View.VISIBLE);
            confirmIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_hint1).setVisibility(View.INVISIBLE);
            hintText.setText(FunSDK.TS("Listen_Or_Save_Recording"));
            recordIcon.setImageResource(R.drawable.ic_audition);
        } else {
            state = 1;
            cancelIcon.setVisibility(View.INVISIBLE);
            confirmIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.iv_cancel: // 重新录制
                findViewById(R.id.tv_hint1).setVisibility(View.VISIBLE);
                hintText.setText(FunSDK.TS("Start_Recording_Tips"));
                hintText.setVisibility(View.VISIBLE);
                // Clearing the handler queue stops the playback clock from counting on after the
                // player is released; the file on disk is not touched here.
                if (player != null) {
                    handler.removeCallbacksAndMessages(null);
                    player.release();
                    player = null;
                    playing = false;
                    soundIcon.setVisibility(View.INVISIBLE);
                }
                state = 1;
                cancelIcon.setVisibility(View.INVISIBLE);
                confirmIcon.setVisibility(View.INVISIBLE);
                recordIcon.setImageResource(R.drawable.ic_recording);
                break;
            case R.id.iv_confirm: // 选择通道
                // The first button's listener is empty, so only the second one leaves this screen,
                // and it passes recordPath without the ".wav" suffix.
                DialogUtils.showConfirmDialog(this,
                        FunSDK.TS("Record_saved_success"),
                        FunSDK.TS("Go_select_channel"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CustomRecordingActivity.this, SelectChannelActivity.class);
                                intent.putExtra("recordPath", recordPath);
                                startActivity(intent);
                            }
                        });
                break;
            case R.id.iv_recording:
                // Without the permission, this tap only asks for it with request code 1; recording
                // starts on a later tap once access is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换录音状态
     */
    private void toggleRecording() {
        // Each tap acts by state: 1 starts recording, 2 posts 0 so stopping runs through the same
        // handler path as the timeout, and 4 starts playback unless a player already exists.
        if (state == 1) {
            if (recorder == null) {
                recorder = new AudioRecorder();
            }
            recorder.setOutputPath(recordPath);
            recorder.startRecord();
            // Posting 5 shows 00:05 and starts the five-second countdown that ends the recording
            // on its own.
            handler.sendEmptyMessage(5);
            state = 2;
            recordIcon.setImageResource(R.drawable.ic_stop);
            hintText.setText(FunSDK.TS("Recording_Tip"));
            soundIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_hint1).setVisibility(View.INVISIBLE);
        } else if (state == 2) {
            handler.sendEmptyMessage(0);
        } else if (state == 4) {
            if (player == null) {
                player = new MediaPlayer();
                // On completion the player releases itself and clears the field, so the next tap
                // in state 4 builds a fresh player and plays from the start.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playing = false;
                        hintText.setVisibility(View.VISIBLE);
                        soundIcon.setVisibility(View.INVISIBLE);
                        handler.removeCallbacksAndMessages(null);
                        player.release();
                        player = null;
                    }
                });
                try {
                    player.setDataSource(recordPath + ".wav");
                    player.prepare();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    player.release();
                    player = null;
                    return;
                }
                // The message is queued and handled after this method returns, by which time
                // playing is already true, so the handler takes the count-up path.
                handler.sendEmptyMessage(0);
                player.start();
                playing = true;
            }
        }
    }


}

/*
 * A started service that records the microphone as AAC into recording.aac in the app's files
 * folder and publishes that file through GameUtil.file. The first start command sets up and starts
 * a single recorder, and later start commands do nothing while it exists. Destroying the service
 * stops the recorder and frees it.
 */
package com.melnovo.morning.lib.sdk;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.melnovo.morning.lib.utils.GameUtil;

import java.io.File;

/**
 * 录音服务：启动时录制麦克风到 GameUtil.file，销毁时停止录音。
 */
public class RecordingService extends Service {
    private MediaRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a second recorder, so the first one keeps recording.
        if (recorder == null) {
            GameUtil.file = new File(getFilesDir(), "recording.aac");
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder needs the output format after the audio source and before the
                // encoder.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(GameUtil.file.getAbsolutePath());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                // The recorder stays set after a failure, so later start commands do not retry
                // until the service is destroyed.
                Log.e("RecordingService", "start recording failed: " + e);
            }
        }
        // The system does not restart the service if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            try {
                // stop throws RuntimeException when nothing was recorded or start failed; release
                // still runs afterwards.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("RecordingService", "stop recording failed: " + e);
            }
            recorder.release();
            recorder = null;
        }
    }
}

/*
 * Shows a task either as an offer to take or, once taken, as a submission screen with steps, a
 * countdown, a screenshot upload and a give-up button. Two intent extras decide which layout
 * appears, and a received task wins over an offered one. Network calls run on plain threads.
 * replyMessage turns each JSON reply into a Message that is posted to a main-thread Handler, which
 * dismisses the progress dialog and updates the UI. A one-second Handler loop redraws the
 * countdown until onDestroy stops it. A picked image is decoded, previewed and saved again as a
 * PNG in the cache directory so that its path can be uploaded with a commit.
 */
package com.lannonor.kandian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.http.OkHttpUtils;
import com.lannonor.kandian.model.TaskItem;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.SelectPicUtil;
import com.lannonor.kandian.utils.TextColorUtils;
import com.lannonor.kandian.utils.TimeUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.RequestConstants;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The offered task from the intent; receiveTask later copies it into receiveTaskItem.
     */
    private TaskItem taskItem;
    /**
     * The task already taken; while it is non-null, the submission layout is shown.
     */
    private TaskItem receiveTaskItem;

    /**
     * Set while a commit or give-up request is in flight, so further taps are ignored.
     */
    private boolean commit;
    private ProgressDialog progressDialog;
    /**
     * Path of the chosen screenshot, empty until onActivityResult. It becomes the cache copy when
     * saveToImage succeeds.
     */
    private String image_path;

    private View ll_task_layout;
    private View ll_receive_task_layout;

    private ImageView iv_task_image;
    private TextView tv_time;
    private TextView tv_name;
    private TextView tv_step_1;
    private TextView tv_step_2;
    private TextView tv_step_3;

    private TextView btn_start;
    private TextView btn_follow;
    private TextView btn_commit;
    private TextView btn_giveup;
    private ImageView iv_image;

    private View ll_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        BannerUtils.setTitle(mActivity, "任务详情");
    }

    @Override
    public void initViewAndEvent() {
        taskItem = (TaskItem) getIntent().getSerializableExtra("TaskItem");
        receiveTaskItem = (TaskItem) getIntent().getSerializableExtra("receiveTaskItem");
        ll_task_layout = findViewById(R.id.ll_task_layout);
        ll_receive_task_layout = findViewById(R.id.ll_receive_task_layout);

        updateTaskLayout();
    }

    /**
     * Called at start, after a successful receive and on every timer tick. Each call looks up the
     * views again, rebuilds the step text, registers the listeners again and schedules the next
     * tick.
     */
    private void updateTaskLayout() {
        if (receiveTaskItem != null) {
            ll_task_layout.setVisibility(View.GONE);
            ll_receive_task_layout.setVisibility(View.VISIBLE);

            iv_task_image = (ImageView) findViewById(R.id.iv_task_image);
            tv_time = (TextView) findViewById(R.id.tv_time);
            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_step_1 = (TextView) findViewById(R.id.tv_step_1);
            tv_step_2 = (TextView) findViewById(R.id.tv_step_2);
            tv_step_3 = (TextView) findViewById(R.id.tv_step_3);

            btn_follow = (TextView) findViewById(R.id.btn_follow);
            // The step text is built from the button's own label, so that label is highlighted
            // even if the layout changes its wording.
            String step1 = "1.点击'" + btn_follow.getText().toString() + "'按钮，进入到任务界面";
            SpannableString step1Text = TextColorUtils.highlightText(mContext.getResources().getColor(R.color
                    .yellow_bg), step1, new String[]{btn_follow.getText().toString(), "任务界面"});
            SpannableString step2Text = TextColorUtils.highlightText(mContext.getResources().getColor(R.color
                    .yellow_bg), "2.任务截图中要显示出逗音昵称和逗音号", new String[]{"逗音昵称", "逗音号"});
            SpannableString step3Text = TextColorUtils.highlightText(mContext.getResources().getColor(R.color
                    .yellow_bg), "3.按照要求完成任务后，回到该页面提交任务截图", new String[]{"按照要求", "提交任务截图"});

            tv_step_1.setText(step1Text);
            tv_step_2.setText(step2Text);
            tv_step_3.setText(step3Text);

            btn_commit = (TextView) findViewById(R.id.btn_commit);
            btn_commit.setOnClickListener(this);

            btn_giveup = (TextView) findViewById(R.id.btn_giveup);
            btn_giveup.setOnClickListener(this);

            ll_upload = findViewById(R.id.ll_upload);
            ll_upload.setOnClickListener(this);

            updateTime();

            // Removing any pending tick before queueing one keeps exactly one tick waiting,
            // whether this runs from the timer or from mReceiveHandler.
            mTimeHandler.removeMessages(1);
            mTimeHandler.sendEmptyMessageDelayed(1, 1000);

        } else if (taskItem != null) {
            ll_task_layout.setVisibility(View.VISIBLE);
            ll_receive_task_layout.setVisibility(View.GONE);

            btn_start = (TextView) findViewById(R.id.btn_start);
            btn_start.setOnClickListener(this);
        }
    }

    private void updateTime() {
        long ctime = receiveTaskItem.ctime;
        // A received task must be submitted within 30 minutes
        long timeLeft = 1800000L - (System.currentTimeMillis() - ctime);
        // Clamped so the time passed to TimeUtils.parseMinutes never drops below one second, even
        // after the deadline has passed.
        if (timeLeft < 1000) {
            timeLeft = 1000;
        }
        tv_time.setText("任务提交剩余时间：" + TimeUtils.parseMinutes(timeLeft));
    }

    /**
     * A self-rescheduling tick: each message refreshes the layout and queues the next one, so the
     * loop runs until onDestroy removes message 1.
     */
    Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                updateTaskLayout();
                mTimeHandler.removeMessages(1);
                mTimeHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                receiveTask();
                break;
            case R.id.btn_commit:
                // A screenshot is required only for submitting; giving up sends no file.
                if (TextUtils.isEmpty(image_path)) {
                    ToastUtils.show(mContext, "请上传截图");
                    return;
                }
                commitTask(1);
                break;
            case R.id.btn_giveup:
                commitTask(2);
                break;
            case R.id.ll_upload:
                try {
                    // The result of the picker arrives in onActivityResult; a failure to open it
                    // is only printed.
                    SelectPicUtil.getByAlbum(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void receiveTask() {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until
        // mReceiveHandler dismisses it.
        progressDialog = ProgressDialog.show(mContext, "", "领取任务中...", true, false);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("token", MyApplication.getInstance().getUserInfo().token);
        map.put("title", taskItem.title);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the reply is parsed here before being handed to the
                // main thread.
                Message msg = replyMessage(OkHttpUtils.postForm(RequestConstants.URL_RECEIVE_TASK, map));
                if (msg.what == 1) {
                    // 领取成功：任务带上服务器给的领取时间
                    taskItem.ctime = ((JSONObject) msg.obj).optLong("ctime");
                    receiveTaskItem = taskItem;
                }
                mReceiveHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * commitType 1 submits with the screenshot, 2 gives up. The commit flag blocks repeat taps and
     * is cleared only in mCommitHandler.
     */
    private void commitTask(final int commitType) {
        if (commit) {
            return;
        }
        commit = true;
        final List<File> photoList = new ArrayList<>();
        // Only a submission attaches the screenshot; a give-up posts an empty file list.
        if (commitType == 1) {
            photoList.add(new File(image_path));
        }
        progressDialog = ProgressDialog.show(mContext, "", commitType == 1 ? "提交任务中..." : "放弃任务中...", true, false);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("token", MyApplication.getInstance().getUserInfo().token);
        map.put("title", receiveTaskItem.title);
        map.put("type", commitType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = replyMessage(OkHttpUtils.postFiles(RequestConstants.URL_COMMIT_TASK, map, photoList));
                // arg1 carries the commit type to mCommitHandler so it can choose its toast.
                msg.arg1 = commitType;
                mCommitHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The server's reply as a handler message: 1 with the reply for code 200, else 0 with the
     * server's message, or with none when there is no reply.
     */
    private Message replyMessage(String res) {
        // A new Message starts with what 0 and obj null, so if parsing throws, the caller sees a
        // failure with no text and shows the generic network toast. For example, a reply with code
        // 500 and msg "x" gives what 0 and obj "x".
        Message msg = new Message();
        try {
            JSONObject json = new JSONObject(res);
            msg.what = json.optInt("code") == 200 ? 1 : 0;
            msg.obj = msg.what == 1 ? json : json.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Created on the main thread, so it runs there. Case 1 relies on the worker having already set
     * receiveTaskItem.
     */
    Handler mReceiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before branching so the dialog closes on every outcome.
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ToastUtils.show(mContext, (String) msg.obj);
                    } else {
                        ToastUtils.show(mContext, "网络失败，请重试");
                    }
                    break;
                case 1:
                    updateTaskLayout();
                    break;
                case 2:
                    if (msg.obj != null) {
                        ToastUtils.show(mContext, (String) msg.obj);
                    } else {
                        ToastUtils.show(mContext, "该任务当前不可做");
                    }
                    finish();
                    break;
                case 3:
                    ToastUtils.show(mContext, (String) msg.obj);
                    setResult(1003);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    Handler mCommitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            // Cleared before branching so that a failed commit can be tried again.
            commit = false;
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ToastUtils.show(mContext, (String) msg.obj);
                    } else {
                        ToastUtils.show(mContext, "网络失败，请重试");
                    }
                    break;
                case 1:
                    // arg1 was set from the commit type in commitTask.
                    if (msg.arg1 == 2) {
                        ToastUtils.show(mContext, "任务已放弃");
                    } else {
                        ToastUtils.show(mContext, "任务已提交");
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The decoded screenshot kept for the preview; onDestroy recycles it.
     */
    private Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent with data is taken as the picked image, whatever the request or
        // result code.
        if (data != null) {
            Uri imageUri = data.getData();
            image_path = SelectPicUtil.getFilePathByUri(mContext, imageUri);
            bitmap = BitmapFactory.decodeFile(image_path);
            // The preview view is bound only in the received-task branch of updateTaskLayout.
            iv_task_image.setImageBitmap(bitmap);
            // The bitmap is saved again as a PNG so the upload uses the cache copy; if the save
            // returns an empty path, the picker's path is kept.
            String path = saveToImage(bitmap);
            if (!TextUtils.isEmpty(path)) {
                image_path = path;
            }

            DLog.i("image_path", image_path);
        }
    }

    /**
     * Returns an empty string on any failure, including unmounted external storage. The file is
     * named after the task title, so picking again for the same task overwrites the earlier copy.
     */
    public String saveToImage(Bitmap image) {
        File myCaptureFile = null;
        FileOutputStream out;
        try {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                throw new Exception("创建文件失败!");
            }
            if (!new File(Constants.IMAGECACHE_PATH).exists()) {
                new File(Constants.IMAGECACHE_PATH).mkdirs();
            }
            myCaptureFile = new File(Constants.IMAGECACHE_PATH, "task_" + receiveTaskItem.title + ".png");

            out = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so Android ignores the quality value of 80.
            image.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return myCaptureFile.getPath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // Stops the tick loop so the handler no longer touches views after the activity is
        // destroyed.
        mTimeHandler.removeMessages(1);
    }
}

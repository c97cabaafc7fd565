/*
 * Base activity that adds clipboard sharing and printer-state handling to its subclasses. On each
 * resume it looks in the clipboard for a share code between two ◎ marks, fetches that template,
 * offers to open it and then clears the clipboard. On each start it installs a printer state
 * listener that shows or dismisses one shared alert for paper, cover, heat and battery events.
 * When the printer reports its firmware version, it checks for an update. An accepted update runs
 * through download, MD5 check, printer update and result dialogs, with retry paths; in force mode
 * the dialogs offer no cancel choice.
 */
package com.project.aimotech.phomemom110.common.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.project.aimotech.basiclib.http.api.device.DeviceApi;
import com.project.aimotech.basiclib.http.api.device.dto.Firmware;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.FileUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.basicres.dialog.AlertDialog;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.basicres.dialog.ShowTemplateDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.TemplateDetailActivity;
import com.project.aimotech.printer.Printer;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.message.PushAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

public class StateActivity extends BaseActivity {

    /**
     * Static, so it is shared by all instances: clipboard text equal to this value is ignored by
     * getShareInform. This class only reads it.
     */
    public static String mCurrentShareTag = "";
    private final static int STATE_OUT_OF_PAPER = 1;
    private final static int STATE_COVER_OPEN = 2;
    private final static int STATE_OVERHEAT = 3;
    private final static int STATE_NULL = -1;
    /**
     * Records which hardware alert the shared dialog shows, so a recovery event dismisses the
     * dialog only when it belongs to that same condition; STATE_NULL means no dialog or a battery
     * warning.
     */
    private int mCurrentState;
    /**
     * The single alert reused for all printer-state warnings; its dismiss listener nulls this
     * field, so the next warning builds a fresh one.
     */
    private AlertDialog mDialog;
    /**
     * Always the most recent progress dialog: the updating dialog replaces the download one here,
     * and taskEnd dismisses whichever is stored.
     */
    private AlertDialog mProgressDialog;
    private ResourceApi mResourceApi;
    private ClipboardManager mClipboardManager;
    @Override
    protected void onResume() {
        super.onResume();
        // Deferred through the decor view's message queue, so the clipboard is read after onResume
        // returns rather than during it.
        getWindow().getDecorView().post(()->getShareInform());
    }

    private void getShareInform() {
        if (mClipboardManager==null){
            mClipboardManager= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        if (mClipboardManager!=null&&mClipboardManager.getPrimaryClip()!=null){
            ClipData.Item item;
            // Only the first clip item is read; clips whose first item has empty or no text stop
            // here.
            if (!TextUtils.isEmpty(mClipboardManager.getPrimaryClip().getItemAt(0).getText())){
                item=mClipboardManager.getPrimaryClip().getItemAt(0);
                String tag=item.getText().toString();
                // Text without a ◎ mark, or equal to mCurrentShareTag, ends the check with no
                // request.
                if (!tag.contains("◎")||mCurrentShareTag.equals(tag)){
                    return;
                }else {
                    try {
                        // The share code is the text between the first two ◎ marks: for
                        // "x◎AB12◎y", startTagEnd is 2, the second mark is found at 6 and the code
                        // is "AB12". With only one mark, indexOf returns -1, substring throws, and
                        // the catch below prints the exception.
                        int startTagEnd = tag.indexOf("◎") + 1;
                        int endTagStart = tag.indexOf("◎", startTagEnd + 1);
                        String shareCode = tag.substring(startTagEnd, endTagStart);
                        if (mResourceApi == null) {
                            mResourceApi = new ResourceApi();
                        }
                        mResourceApi.getTemplateDetailByShareCode(getLoadingDialog(), shareCode, new ApiCallbackWithErrorMessage<Templet>() {
                            @Override
                            public void onSuccess(Templet data) {
                                ShowTemplateDialog dialog = new ShowTemplateDialog(StateActivity.this, data);
                                dialog.setOpenClickListener(templet -> {
                                        // A nonzero userTemplateId marks a user template, opened
                                        // by that id with sign 3; otherwise the template id is
                                        // used with sign 1. For example, userTemplateId 0 and id
                                        // 42 open material 42 with sign 1.
                                        boolean isUserTmp = templet.userTemplateId != 0;
                                        long mid = isUserTmp ? templet.userTemplateId : templet.id;
                                        startActivity(new Intent(StateActivity.this, TemplateDetailActivity.class)
                                                .putExtra("isFromShare", true)
                                                .putExtra("sign", isUserTmp ? 3 : 1)
                                                .putExtra("material_id", mid));
                                        dialog.dismiss();

                                });
                                dialog.show();
                                // Clearing the clipboard stops the same text from being offered
                                // again on the next resume. clearPrimaryClip needs API 28, so
                                // older versions put in an empty plain-text clip, which the
                                // empty-text check above then skips. Only a successful lookup
                                // clears it.
                                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                                    mClipboardManager.clearPrimaryClip();
                                }else {
                                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null,""));
                                }
                            }

                            @Override
                            public void onFailed(int errCode, String message) {
                                ToastUtil.toastCenter(StateActivity.this, message);
                            }

                            @Override
                            public void onException(Throwable e) {
                                e.printStackTrace();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Installed again on every onStart, so each time this activity becomes visible it sets its
        // own listener bound to its own dialogs.
        PrinterKit.setPrinterStateListener(new Printer.PrinterStateChangeListener() {
            @Override
            public void onPaperStateChange(boolean available) {
                // Paper events are dropped unless PrinterInfo.isCoverClosed is true.
                if (!PrinterInfo.isCoverClosed) {
                    return;
                }
                if (!available) {
                    // Reuses the alert already on screen if there is one, so a newer warning
                    // rewrites that dialog's text instead of stacking a second dialog.
                    AlertDialog alertDialog = getAlertDialg();
                    alertDialog.setTitle(R.string.alert_title_out_of_paper);
                    alertDialog.setMessage(R.string.alert_msg_out_of_paper);
                    // The dialog's text is set even while finishing, but it is only shown, and the
                    // state recorded, on a live activity, because showing a dialog on a finishing
                    // activity can throw.
                    if (!isFinishing()) {
                        mCurrentState = STATE_OUT_OF_PAPER;
                        alertDialog.show();
                    }
                } else {
                    // Recovery dismisses only when the shared dialog shows this same condition;
                    // for example, paper coming back while the overheat alert is up leaves that
                    // alert open.
                    if (mCurrentState == STATE_OUT_OF_PAPER && mDialog != null)
                        mDialog.dismiss();
                }
            }

            @Override
            public void onCoverStateChange(boolean open) {
                if (open) {
                    AlertDialog alertDialog = getAlertDialg();
                    alertDialog.setTitle(R.string.alert_title_cover_open);
                    alertDialog.setMessage(R.string.alert_msg_cover_open);
                    if (!isFinishing()) {
                        mCurrentState = STATE_COVER_OPEN;
                        alertDialog.show();
                    }
                } else {
                    if (mCurrentState == STATE_COVER_OPEN && mDialog != null)
                        mDialog.dismiss();
                }
            }

            @Override
            public void onOverheatStateChange(boolean overheat) {
                if (overheat) {
                    AlertDialog alertDialog = getAlertDialg();
                    alertDialog.setTitle(R.string.alert_title_overheat);
                    alertDialog.setMessage(R.string.alert_msg_overheat);
                    if (!isFinishing()) {
                        mCurrentState = STATE_OVERHEAT;
                        alertDialog.show();
                    }
                } else {
                    if (mCurrentState == STATE_OVERHEAT && mDialog != null)
                        mDialog.dismiss();
                }
            }

            @Override
            public void onLowBattery(int batteryLevel) {
                AlertDialog alertDialog = getAlertDialg();
                alertDialog.setTitle(R.string.alert_title_power);
                // Only levels 3, 5 and 10 have a message here; for any other level this call sets
                // no message.
                switch (batteryLevel) {
                    case 3:
                        alertDialog.setMessage(R.string.alert_msg_power_3);
                        break;
                    case 5:
                        alertDialog.setMessage(R.string.alert_msg_power_5);
                        break;
                    case 10:
                        alertDialog.setMessage(R.string.alert_msg_power_10);
                        break;
                }
                if (!isFinishing()) {
                    // STATE_NULL means none of the recovery branches above will dismiss the
                    // battery warning.
                    mCurrentState = STATE_NULL;
                    alertDialog.show();
                }
            }

            @Override
            public void onGetVersion(String version) {
                // Sends the version the printer reports to the server; when no update is needed or
                // the request fails, nothing is shown.
                new DeviceApi().checkNewVersion(version, new ApiCallback<Firmware>() {
                    @Override
                    public void onSuccess(Firmware data) {
                        if (data != null && data.isUpdate()) {
                            // A forced update gets a single-button alert with no way to decline;
                            // an optional one gets a confirm dialog with a cancel choice.
                            if (data.isForce()) {
                                AlertDialog alertDialog = new AlertDialog(StateActivity.this);
                                alertDialog.setTitle(R.string.tip_firmware_update);
                                alertDialog.setMessage(R.string.tip_firmware_update_msg);
                                alertDialog.setButton(R.string.update_now);
                                alertDialog.setConfirmListener(() ->
                                        download(data)
                                );
                                alertDialog.show();
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(StateActivity.this);
                                confirmDialog.setTitle(R.string.tip_firmware_update);
                                confirmDialog.setMessage(R.string.tip_firmware_update_msg);
                                confirmDialog.setNegative(R.string.cancel);
                                confirmDialog.setPositive(R.string.update_now);
                                confirmDialog.setSelectListener(new ConfirmDialog.SelectListener() {
                                    @Override
                                    public void onNegative() {
                                        confirmDialog.dismiss();
                                    }

                                    @Override
                                    public void onPositive() {
                                        confirmDialog.dismiss();
                                        download(data);
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {

                    }

                    @Override
                    public void onException(Throwable e) {

                    }
                });
            }
        });
        // The static flag is cleared before the request, so the version is asked for once each
        // time the flag is set true, not on every onStart; the answer comes back through
        // onGetVersion above.
        if (PrinterInfo.isNeedCheckVersion) {
            PrinterInfo.isNeedCheckVersion = false;
            PrinterKit.getVersion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //友盟PUSH统计分析
        mPushAgent.onAppStart();

    }


    /**
     * Downloads the firmware to the path from FileManager. The whole parent directory is deleted
     * first, so no earlier or partial file is left, and setPassIfAlreadyCompleted(false) makes the
     * library fetch again even if it has this task recorded as done. Only taskStart and taskEnd
     * act; the other callbacks are empty.
     */
    private void download(Firmware firmware) {
        File file = FileManager.getFirmwareFile();
        FileUtil.deleteDir(file.getParent());
        DownloadTask task = new DownloadTask.Builder(firmware.getUrl(), file.getParentFile())
                .setFilename(file.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener() {
            @Override
            public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {

            }

            @Override
            public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {

            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {

            }

            @Override
            public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void taskStart(DownloadTask task) {
                // Opens the progress dialog when the task starts; in force mode it has no cancel
                // button.
                showDownloading(task, firmware.isForce());
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                // The progress dialog is closed however the task ends, including a cancel.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // A user cancel ends quietly, with no retry prompt.
                if (cause == EndCause.CANCELED) {
                    return;
                }
                // A download error, or a finished file whose MD5 differs from the server value
                // (compared ignoring case), leads to retryDownload; only a matching file goes on
                // to the printer update.
                if (realCause != null) {
                    retryDownload(firmware);
                } else {
                    if (firmware.getMd5().equalsIgnoreCase(FileUtil.getFileMD5(file))) {
                        showUpdating(task.getFile(), firmware.isForce());
                    } else {
                        retryDownload(firmware);
                    }
                }
            }
        });
    }

    /**
     * Stored in mProgressDialog so taskEnd can close it. In optional mode its button dismisses the
     * dialog and cancels the task, the case taskEnd returns early on.
     */
    private void showDownloading(DownloadTask task, boolean isForce) {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_download_title);
        dialog.setMessage(R.string.tip_download_msg);
        if (isForce)
            dialog.setForce();
        else {
            dialog.setButton(R.string.cancel_download);
            dialog.setConfirmListener(() -> {
                dialog.dismiss();
                task.cancel();
            });
        }
        dialog.show();
        mProgressDialog = dialog;
    }

    /**
     * Offers to download again. A retry calls download, which deletes the directory again and
     * starts a new task with a new progress dialog. Force mode offers only retry.
     */
    private void retryDownload(Firmware firmware) {
        if (firmware.isForce()) {
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setTitle(R.string.tip_update_failed);
            alertDialog.setMessage(R.string.tip_update_failed);
            alertDialog.setButton(R.string.tip_update_retry);
            alertDialog.setConfirmListener(() -> {
                alertDialog.dismiss();
                download(firmware);
            });
            alertDialog.show();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.tip_update_failed);
            confirmDialog.setMessage(R.string.tip_update_failed);
            confirmDialog.setNegative(R.string.cancel);
            confirmDialog.setPositive(R.string.tip_update_retry);
            confirmDialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    download(firmware);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Sends the verified file to the printer on an io-scheduler thread while a progress dialog is
     * shown. The result is posted to the decor view so the dialogs are handled on the UI thread;
     * there the progress dialog is dismissed and a result dialog is chosen.
     */
    private void showUpdating(File file, boolean isForce) {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_updating);
        dialog.setMessage(R.string.tip_updateing_msg);
        if (isForce)
            dialog.setForce();
        else
            dialog.setButton(R.string.cancel_update);
        dialog.show();
        mProgressDialog = dialog;

        // status: 0 complete, 1 failed (retry possible), 2 error
        Observable.create((ObservableOnSubscribe<Object>) emitter -> PrinterKit.update(file, status -> getWindow().getDecorView().post(() -> {
            dialog.dismiss();
            // A status matching none of the three cases only closes the progress dialog, with
            // nothing after it.
            switch (status) {
                case PrinterKit.UPDATE_RESULT_COMPLETE:
                    updateComplete();
                    break;
                case PrinterKit.UPDATE_RESULT_DATA_ERROR:
                    updateFailed(file, isForce);
                    break;
                case PrinterKit.UPDATE_REUSLT_MODEL_ERROR:
                    updateError();
                    break;
            }
        }))).subscribeOn(Schedulers.io()).subscribe();
    }

    private void updateComplete() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_updated);
        dialog.setMessage(R.string.tip_updated_msg);
        dialog.setButton(R.string.understand);
        dialog.show();
    }

    /**
     * A model error offers no retry, only a button to acknowledge it.
     */
    private void updateError() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_update_failed);
        dialog.setMessage(R.string.tip_update_failed);
        dialog.setButton(R.string.understand);
        dialog.show();
    }

    /**
     * Retry reuses the file already downloaded and checked and calls showUpdating again, with no
     * new download.
     */
    private void updateFailed(File file, boolean isForce) {
        if (isForce) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(R.string.tip_update_failed);
            dialog.setMessage(R.string.tip_update_failed);
            dialog.setButton(R.string.tip_update_retry);
            dialog.setConfirmListener(() -> {
                dialog.dismiss();
                showUpdating(file, isForce);
            });
            dialog.show();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.tip_update_failed);
            confirmDialog.setMessage(R.string.tip_update_failed);
            confirmDialog.setNegative(R.string.cancel);
            confirmDialog.setPositive(R.string.tip_update_retry);
            confirmDialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    showUpdating(file, isForce);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Lazily creates the one shared warning dialog. Its dismiss listener clears both the field and
     * mCurrentState together, so after any dismissal the next warning gets a new dialog and no
     * stale state can trigger a dismiss.
     */
    private AlertDialog getAlertDialg() {
        if (mDialog == null) {
            mDialog = new AlertDialog(this);
            mDialog.setOnDismissListener(dialog -> {
                mDialog = null;
                mCurrentState = STATE_NULL;
            });
        }
        return mDialog;
    }

}

/*
 * Base activity that turns printer state events into dialogs and drives firmware updates. Each
 * onStart installs a PrinterKit state listener. Paper-out, cover-open, overheat and low-battery
 * events all reuse one lazily created alert, and mCurrentState records which condition it shows so
 * that a recovery event closes only its own warning. A version report from the printer starts a
 * server check. If newer firmware exists, the chain runs download, MD5 verification, optional
 * retry prompts, then sending the file to the printer and showing the result; forced updates hide
 * every cancel choice.
 */
package com.project.aimotech.phomemom110.d30.common;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.project.aimotech.basiclib.http.api.device.DeviceApi;
import com.project.aimotech.basiclib.http.api.device.dto.Firmware;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.FileUtil;
import com.project.aimotech.basicres.dialog.AlertDialog;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.printer.Printer;
import com.project.aimotech.printer.PrinterKit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 该类主要用于监听打印机状态，高温、缺纸错误等等  该类只是为了写监听打印机的一些状态而写的一个通用activity，当各个页面继承该类即可实现监听打印机的状态
 */
public class D30StateActivity extends D30BaseActivity {

    /**
     * Codes for the condition the shared alert shows. STATE_NULL means nothing is shown, or a
     * low-battery notice that no recovery event closes.
     */
    private static final int STATE_NULL = -1;
    private static final int STATE_OUT_OF_PAPER = 1;
    private static final int STATE_COVER_OPEN = 2;
    private static final int STATE_OVERHEAT = 3;

    /**
     * Shared alert for printer state warnings. getAlertDialg creates it, and its dismiss listener
     * sets it back to null.
     */
    private AlertDialog mDialog;
    /**
     * Progress dialog of the latest download or update; taskEnd dismisses it.
     */
    private AlertDialog mProgressDialog;
    private ResourceApi mResourceApi;

    private int mCurrentState;
    @Override
    protected void onStart() {
        super.onStart();
        // Installed in onStart, so each time this activity becomes visible it registers its own
        // callbacks.
        PrinterKit.setPrinterStateListener(new Printer.PrinterStateChangeListener() {
            @Override
            public void onPaperStateChange(boolean hasPaper) {
                // A paper-present event while the cover is open does nothing, so an out-of-paper
                // alert stays up until a later event with the cover closed.
                if (PrinterInfo.isCoverClosed) {//盖子关闭时才会提示缺纸
                    if (!hasPaper) {
                        AlertDialog dialog = getAlertDialg();
                        dialog.setTitle(R.string.alert_title_out_of_paper);
                        dialog.setMessage(R.string.alert_msg_out_of_paper);
                        // State is recorded only when the dialog is actually shown; if the
                        // activity is finishing, mCurrentState keeps its old value even though the
                        // dialog text was overwritten.
                        if(!isFinishing()){
                            mCurrentState = STATE_OUT_OF_PAPER;
                            dialog.showD30AlertDialog();
                        }
                    } else {//有纸时关闭缺纸提示
                        // Closes the alert only while it still shows out-of-paper. If a later
                        // event such as cover open took it over, the state no longer matches and
                        // the alert stays.
                        if (mCurrentState == STATE_OUT_OF_PAPER && mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onCoverStateChange(boolean isOpen) {
                if (isOpen) {//盖子打开时提示
                    AlertDialog dialog = getAlertDialg();
                    dialog.setTitle(R.string.alert_title_cover_open);
                    dialog.setMessage(R.string.alert_msg_cover_open);
                    if(!isFinishing()){
                        mCurrentState = STATE_COVER_OPEN;
                        dialog.showD30AlertDialog();
                    }
                } else {
                    // Same rule as for paper: only an alert still marked cover-open is closed
                    // here.
                    if (mCurrentState == STATE_COVER_OPEN && mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onOverheatStateChange(boolean isOverheat) {
                if (isOverheat) {
                    AlertDialog dialog = getAlertDialg();
                    dialog.setTitle(R.string.alert_title_overheat);
                    dialog.setMessage(R.string.alert_msg_overheat);
                    if(!isFinishing()){
                        mCurrentState = STATE_OVERHEAT;
                        dialog.showD30AlertDialog();
                    }
                } else {
                    // An overheat alert replaced by another warning is left alone when the head
                    // cools.
                    if (mCurrentState == STATE_OVERHEAT && mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onLowBattery(int state) {
                // Reuses the shared alert, so any warning it currently shows is replaced by the
                // battery notice.
                AlertDialog dialog = getAlertDialg();
                dialog.setTitle(R.string.alert_title_power);
                // Only levels 3, 5 and 10 set a message; any other value sets none and leaves
                // whatever text the shared alert already held.
                switch (state) {
                    case 3:
                        dialog.setMessage(R.string.alert_msg_power_3);
                        break;
                    case 5:
                        dialog.setMessage(R.string.alert_msg_power_5);
                        break;
                    case 10:
                        dialog.setMessage(R.string.alert_msg_power_10);
                        break;
                }
                if(!isFinishing()){
                    // STATE_NULL means none of the recovery branches above will close this notice,
                    // so only the user or a later warning removes it.
                    mCurrentState = STATE_NULL;
                    dialog.showD30AlertDialog();
                }
            }

            @Override
            public void onGetVersion(String version) {
                DeviceApi api = new DeviceApi();
                // Asks the server whether firmware newer than the printer's version exists.
                // Failures and exceptions are ignored, so no prompt appears in those cases.
                api.checkNewVersion(version, new ApiCallback<Firmware>() {
                    @Override
                    public void onSuccess(Firmware data) {/*如果服务器上的版本比打印机中的版本高就做提示更新，然后根据是否是强制更新作不同动作*/
                        if (data != null && data.isUpdate()) {
                            // A forced update shows only the update button, so the user cannot
                            // decline it.
                            if (data.isForce()) {//强制更新
                                AlertDialog dialog = new AlertDialog(D30StateActivity.this);
                                dialog.setTitle(R.string.tip_firmware_update);
                                dialog.setMessage(R.string.tip_firmware_update_msg);
                                dialog.setButton(R.string.update_now);
                                dialog.setConfirmListener(() -> {
                                    download(data);
                                });
                                dialog.showD30AlertDialog();
                            } else {//非强制更新
                                // An optional update offers cancel, which just closes the dialog,
                                // or update now, which closes it and starts the download.
                                ConfirmDialog confirmDialog = new ConfirmDialog(D30StateActivity.this);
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
                                confirmDialog.showD30ConfirmDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable t) {

                    }
                });
            }
        });

        //需要时获取打印机版本，以检查固件更新
        if (PrinterInfo.isNeedCheckVersion) {
            // The flag is cleared before the request, so the check runs once until something sets
            // it again; the printer's answer arrives in onGetVersion above.
            PrinterInfo.isNeedCheckVersion = false;
            PrinterKit.getVersion();
        }
    }

    /**
     * 下载新的固件
     */
    private void download(Firmware firmware) {
        //删除本地已有的固件
        File fwFile = FileManager.getFirmwareFile();
        // Deletes the whole firmware folder so a stale or partial file cannot be mistaken for the
        // new one; the download then writes to the same path.
        FileUtil.deleteDir(fwFile.getParent());

        // setPassIfAlreadyCompleted(false) forces a fresh fetch even if OkDownload already counts
        // this task as complete.
        DownloadTask task = new DownloadTask.Builder(firmware.getUrl(), fwFile.getParentFile())
                .setFilename(fwFile.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        // Only taskStart and taskEnd act; the connection and per-block callbacks are left empty.
        task.enqueue(new DownloadListener() {
            @Override
            public void taskStart(DownloadTask task) {
                // Opens the progress dialog and keeps it in mProgressDialog so taskEnd can close
                // it.
                showDownloading(task, firmware.isForce());
            }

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
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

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
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A user cancel from the progress dialog ends quietly, without a retry prompt.
                if (cause == EndCause.CANCELED) {
                    return;
                }
                // Any download error offers a retry. A finished file whose MD5 differs from the
                // server value (case ignored), such as a truncated file, is also retried.
                if (realCause != null) {
                    retryDownload(firmware);
                } else {
                    if (!firmware.getMd5().equalsIgnoreCase(FileUtil.getFileMD5(fwFile))) {
                        retryDownload(firmware);
                    } else {
                        // Only a file whose checksum matches goes on to be sent to the printer.
                        showUpdating(task.getFile(), firmware.isForce());
                    }
                }

            }
        });
    }


    /**
     * 显示固件下载过程
     */
    private void showDownloading(DownloadTask task, boolean force) {
        // Forced updates call setForce and get no cancel button. Otherwise the button dismisses
        // the dialog and cancels the task, which reaches taskEnd as CANCELED and stops without a
        // retry.
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_download_title);
        dialog.setMessage(R.string.tip_download_msg);
        if (force) {
            dialog.setForce();
        } else {
            dialog.setButton(R.string.cancel_download);
            dialog.setConfirmListener(() -> {
                dialog.dismiss();
                task.cancel();
            });
        }
        dialog.showD30AlertDialog();
        mProgressDialog = dialog;
    }

    /**
     * Offers to fetch again after a failed or corrupt download: forced updates get only a retry
     * button, optional ones also get cancel. A retry calls download again, which first clears the
     * folder.
     */
    private void retryDownload(Firmware firmware) {
        if (firmware.isForce()) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(R.string.tip_update_failed);
            dialog.setMessage(R.string.tip_update_failed);
            dialog.setButton(R.string.tip_update_retry);
            dialog.setConfirmListener(() -> {
                dialog.dismiss();
                download(firmware);
            });
            dialog.showD30AlertDialog();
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
            confirmDialog.showD30ConfirmDialog();
        }
    }

    /**
     * Shows a progress dialog, then sends the verified file to the printer off the main thread.
     * The result is posted back through the decor view so the dialogs are handled on the UI
     * thread.
     */
    private void showUpdating(File file, boolean force) {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_updating);
        dialog.setMessage(R.string.tip_updateing_msg);
        if (force) {
            dialog.setForce();
        } else {
            dialog.setButton(R.string.cancel_update);
        }
        dialog.showD30AlertDialog();
        mProgressDialog = dialog;
        // Observable.create only moves PrinterKit.update onto Schedulers.io(); the emitter is
        // never used and nothing is emitted.
        Observable.create(emitter -> PrinterKit.update(file, result -> getWindow().getDecorView().post(() -> {
            dialog.dismiss();
            // A result code not listed here only closes the progress dialog, with no follow-up
            // message.
            switch (result) {
                case PrinterKit.UPDATE_RESULT_COMPLETE:
                    updateComplete();
                    break;
                case PrinterKit.UPDATE_RESULT_DATA_ERROR:
                    // A data error offers to send the same downloaded file again without a new
                    // download; a model error only reports failure.
                    updateFailed(file, force);
                    break;
                case PrinterKit.UPDATE_REUSLT_MODEL_ERROR:
                    updateError();
                    break;
            }
        }))).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Success notice with a single acknowledge button.
     */
    private void updateComplete() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_updated);
        dialog.setMessage(R.string.tip_updated_msg);
        dialog.setButton(R.string.understand);
        dialog.showD30AlertDialog();
    }

    /**
     * Failure notice for a model mismatch; unlike a data error, it offers no retry.
     */
    private void updateError() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.tip_update_failed);
        dialog.setMessage(R.string.tip_update_failed);
        dialog.setButton(R.string.understand);
        dialog.showD30AlertDialog();
    }

    /**
     * A retry sends the already verified file again through showUpdating. Forced updates get only
     * the retry button; optional ones can also cancel.
     */
    private void updateFailed(File file, boolean force) {
        if (force) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(R.string.tip_update_failed);
            dialog.setMessage(R.string.tip_update_failed);
            dialog.setButton(R.string.tip_update_retry);
            dialog.setConfirmListener(() -> {
                dialog.dismiss();
                showUpdating(file, force);
            });
            dialog.showD30AlertDialog();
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
                    showUpdating(file, force);
                }
            });
            confirmDialog.showD30ConfirmDialog();
        }
    }

    /**
     * Returns the shared state alert, creating it if needed. Its dismiss listener clears both the
     * reference and mCurrentState, so the next warning builds a fresh dialog and a stale state
     * cannot close it.
     */
    private AlertDialog getAlertDialg() {
        if (mDialog == null) {
            mDialog = new AlertDialog(this);
            mDialog.setOnDismissListener(dialogInterface -> {
                mDialog = null;
                mCurrentState = STATE_NULL;
            });
        }
        return mDialog;
    }
}

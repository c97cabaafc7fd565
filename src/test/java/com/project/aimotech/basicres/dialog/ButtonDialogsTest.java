/*
 * Drives each button dialog of the library on a plain AppCompat activity, tapping its views and
 * recording every listener call in one list whose final order is then asserted. tap runs the
 * looper after each click so dismissals and animations are done before the next step. The message
 * dialog is checked on its own because it closes on a timer off the main thread.
 */
package com.project.aimotech.basicres.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.basicres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonDialogsTest {

    private final Activity activity = DialogHost.activity();
    /**
     * JUnit builds a new instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private void tap(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs any work the click queued on the main looper, so isShowing reflects the
        // click.
        DialogHost.idle();
    }

    @Test
    public void inputDialogNeedsAName() {
        InputDialog dialog = new InputDialog(activity);
        dialog.setCompleteListener(calls::add);
        dialog.show();
        // With the name field empty the listener is not called and the dialog stays open; the
        // toast's text view comes from basiclib's layout, hence that R class.
        tap(dialog, R.id.btn_positive);
        TextView toast = ShadowToast.getLatestToast().getView()
                .findViewById(com.project.aimotech.basiclib.R.id.tv_text);
        assertEquals(activity.getString(R.string.label_name_left_blank), toast.getText().toString());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Shelf 3");
        tap(dialog, R.id.btn_positive);
        assertEquals("[Shelf 3]", calls.toString());
        assertFalse(dialog.isShowing());
        // Cancels the toast shown above so it is not left showing for later tests.
        ToastUtil.cancel();
    }

    @Test
    public void plainDialogsCallTheirButtonsListener() {
        ConfirmDialog confirm = new ConfirmDialog(activity);
        confirm.setSelectListener(new ConfirmDialog.SelectListener() {
            @Override
            public void onPositive() {
                calls.add("positive");
            }

            @Override
            public void onNegative() {
                calls.add("negative");
            }
        });
        confirm.show();
        tap(confirm, R.id.btn_positive);
        tap(confirm, R.id.btn_negative);

        AlertDialog alert = new AlertDialog(activity);
        alert.setConfirmListener(() -> calls.add("alert"));
        alert.show();
        // The alert's btn_negative calls its confirm listener, as the "alert" entry in the final
        // list shows, and closes the dialog.
        tap(alert, R.id.btn_negative);
        assertFalse(alert.isShowing());

        AskSaveDialog askSave = new AskSaveDialog(activity);
        askSave.setSelectListener(new AskSaveDialog.SelectListener() {
            @Override
            public void onCancel() {
                calls.add("not save");
            }

            @Override
            public void onSave() {
                calls.add("save");
            }

            @Override
            public void onSaveAs() {
                calls.add("save as");
            }
        });
        // Shown again before each tap; the three ids lead to onSave, onSaveAs and onCancel, in
        // that order in the expected list.
        for (int id : new int[]{R.id.btn_save, R.id.btn_sava_as, R.id.btn_not_save}) {
            askSave.show();
            tap(askSave, id);
        }

        SaveDialog save = new SaveDialog(activity);
        // btn_sava_as passes true to the save listener, giving "as new true".
        save.setSaveListener(asNew -> calls.add("as new " + asNew));
        save.show();
        tap(save, R.id.btn_sava_as);

        CreateDialog create = new CreateDialog(activity);
        create.setSelectListener(new CreateDialog.SelectListener() {
            @Override
            public void onText() {
                calls.add("text");
            }

            @Override
            public void onBarcode() {
                calls.add("barcode");
            }

            @Override
            public void onQrcode() {
                calls.add("qrcode");
            }
        });
        create.show();
        tap(create, R.id.tv_qrcode);
        tap(create, R.id.tv_barcode);
        // Unlike the dialogs above, the create dialog is still open after these two taps.
        assertTrue(create.isShowing());

        assertEquals("[positive, negative, alert, save, save as, not save, as new true, qrcode, barcode]",
                calls.toString());
    }

    @Test
    public void animatedDialogsCallTheirButtonsListener() {
        UpdateAppDialog update = new UpdateAppDialog(activity).setBasicText("New version", "Fixes", "Update")
                .addConfirmClickListener(new UpdateAppDialog.ConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        calls.add("update");
                    }

                    @Override
                    public void onClose() {
                        calls.add("close update");
                    }
                });
        update.show();
        // Idling lets the show animation finish before the views are read and tapped.
        DialogHost.idle();
        assertEquals("Update", ((TextView) update.findViewById(R.id.confirmView)).getText().toString());
        tap(update, R.id.confirmView);
        assertFalse(update.isShowing());

        AdBannerDialog banner = new AdBannerDialog(activity).setDrawable(new ColorDrawable(Color.RED), 0)
                .setCloseListener(new AdBannerDialog.OnCloseListener() {
                    @Override
                    public void onBannerClick() {
                        calls.add("banner");
                    }

                    @Override
                    public void onClose() {
                        calls.add("close banner");
                    }
                });
        banner.show();
        DialogHost.idle();
        tap(banner, R.id.adBannerView);
        tap(banner, R.id.closeView);

        NormalAlertDialog tip = new NormalAlertDialog(activity);
        tip.setButtonListener(new NormalAlertDialog.ButtonClickListener() {
            @Override
            public void onConfirm() {
                calls.add("got it");
            }

            @Override
            public void onNoTip() {
                calls.add("no tip");
            }
        });
        tip.show();
        DialogHost.idle();
        // noTipView calls onNoTip and closes the tip.
        tap(tip, R.id.noTipView);
        assertFalse(tip.isShowing());
        // The update dialog's onClose and the tip's onConfirm are not reached here, so neither
        // "close update" nor "got it" appears.
        assertEquals("[update, banner, close banner, no tip]", calls.toString());
    }

    @Test
    public void messageDialogClosesItself() throws InterruptedException {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(R.string.download);
        dialog.show();
        // Its timer runs on its own thread for three seconds.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }
}

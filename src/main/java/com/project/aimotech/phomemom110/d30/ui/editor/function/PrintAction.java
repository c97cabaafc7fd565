/*
 * Turns a label view into a printer bitmap and sends it to PrinterKit with the chosen paper type,
 * density and copy count. Before printing it checks the cover and paper flags, and it routes
 * printer outcomes to a PrintStateListener. Each print also stores the given text records in a
 * 20-entry access-ordered map. That map is loaded lazily from shared preferences and written back
 * as JSON after each update. finish detaches both listeners once a print ends, so a caller has to
 * set its PrintStateListener again before the next print.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.AlertDialog;
import com.project.aimotech.basicres.dialog.PrintDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.HistoryRecordBean;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.printer.Printer;
import com.project.aimotech.printer.PrinterKit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintAction {

    private Context context;
    private PrintDialog dialog;
    private PrintStateListener printStateListener;
    /**
     * Keeps at most 20 text records keyed by their text, ordered by most recent use.
     */
    private LRUCache<String, HistoryRecordBean> recordList = new LRUCache<>(20);

    /**
     * Needed before getHistoryRecords when no print has set up this object, since loading
     * preferences uses this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The printer state flags are checked first: an open cover or missing paper only shows an
     * alert and returns without printing.
     */
    public void print(Context context, View contentView, int paperType, int concentration, int printCount, List<String> recordList) {

        if (!PrinterInfo.isCoverClosed) {
            AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.setTitle(R.string.alert_title_cover_open);
            alertDialog.setMessage(R.string.alert_msg_cover_open);
            alertDialog.setButton(R.string.understand);
            alertDialog.show();
            return;
        }
        if (!PrinterInfo.hasPaper) {
            AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.setTitle(R.string.alert_title_out_of_paper);
            alertDialog.setMessage(R.string.alert_msg_out_of_paper);
            alertDialog.setButton(R.string.understand);
            alertDialog.show();
            return;
        }

        // The bitmap is captured before anti-aliasing is switched on and the view redrawn, so the
        // capture reflects the view's prior drawing mode.
        Bitmap bitmap = getBitmap(context, contentView);
        if (contentView instanceof LabelContentView) {
            ((LabelContentView) contentView).switchAntiAlias(true);
            contentView.invalidate();
        }
        dialog = new PrintDialog(context);
        dialog.show();


        //最近搜索的打印记录
        if (this.recordList.size() == 0) {
            getSpSymbolData();
        }
        // Putting a text that already exists replaces its bean and makes it the most recent entry;
        // past 20 entries the least recent is dropped.
        for (String s : recordList) {
            this.recordList.put(s, new HistoryRecordBean(s));
        }
        saveRecentSymbolToSp();

        // Paper type, density, the printing flag and the result listener are all set before
        // printBitmap, so callbacks find the current state.
        PrinterKit.setPaperType(paperType);
        PrinterKit.setConcentration(concentration);
        PrinterInfo.isPrinting = true;
        PrinterKit.setPrintResultListener(printResultListener);
        PrinterKit.printBitmap(bitmap, printCount);
    }

    /**
     * 获取画布的bitmap图像，并顺时针旋转90度用于打印
     */
    private Bitmap getBitmap(Context context,View view) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.white));
        /**
         * 保存原来的背景，绘制完成后需要还原标签背景
         */
        Drawable background = view.getBackground();
        if (view instanceof LabelContentView) {
            view.setBackground(null);
        }

        // Renders onto a strip 96 pixels high with the view centred vertically; for example a view
        // 80 high gives top = (96 - 80) / 2 = 8.
        int originalHeight = view.getHeight();
        int paperHeight = 96;
        Bitmap originalBitmap = Bitmap.createBitmap(view.getWidth(), paperHeight, Bitmap.Config.ARGB_8888);
        originalBitmap.eraseColor(Color.WHITE);
        int top = (paperHeight - originalHeight) / 2;

        Canvas canvas = new Canvas(originalBitmap);
        canvas.translate(0, top);
        // Paints the strip white under the translated origin, so areas outside the view stay
        // white.
        canvas.drawRect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), paint);
        view.draw(canvas);
        //还原背景图片
        view.setBackground(background);

        Matrix matrix = new Matrix();
        matrix.setRotate(90F);   // 顺时针旋转90度
        // Rotating 90 degrees clockwise swaps the sides, so a 240x96 strip becomes 96 wide and 240
        // high.
        Bitmap rotateOriginalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

        // The unrotated strip is no longer needed once the rotated copy exists.
        if (!originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        return rotateOriginalBitmap;
    }

    /**
     * Ends a print session: it closes the progress dialog and clears both the printer callback and
     * the caller's listener.
     */
    private void finish() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        PrinterKit.setPrintResultListener(null);
        printStateListener = null;
    }

    public void setPrintStateListener(PrintStateListener printStateListener) {
        this.printStateListener = printStateListener;
    }

    private Printer.PrintResultListener printResultListener = new Printer.PrintResultListener() {

        @Override
        public void onComplete() {
            // Only the first completion is handled; finish then detaches both listeners.
            if (PrinterInfo.isPrinting) {
                PrinterInfo.isPrinting = false;
                if (printStateListener != null) {
                    printStateListener.onComplete();
                }
                ToastUtil.toastCenter(context, context.getString(R.string.tip_print_complete));
                finish();
            }
        }

        @Override
        public void onCancel() {
            // Forwards the cancel to the caller and shows a toast before tearing down.
            if (printStateListener != null) {
                printStateListener.onCancel();
            }
            ToastUtil.toastCenter(context, context.getString(R.string.print_canceled));
            finish();
        }

        @Override
        public void onOverHeat() {
            // Overheating is reported to the caller as a general error.
            PrinterInfo.isPrinting = false;
            if (printStateListener != null) {
                printStateListener.onError();
            }
            finish();
        }

        @Override
        public void onError() {
            PrinterInfo.isPrinting = false;
            if (printStateListener != null) {
                printStateListener.onError();
            }
            finish();
        }
    };

    /**
     * 从sp中读取打印记录
     */
    private void getSpSymbolData() {
        SharedPreferences sp = context.getSharedPreferences("SP_SYMBOL", Context.MODE_PRIVATE);
        String historySymbolData = sp.getString("KEY_TEXT_RECORD", "");
        // An empty stored string means nothing was saved yet, and the map is left as it is.
        if (!historySymbolData.isEmpty()) {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            TypeToken<Map<String, HistoryRecordBean>> token = new TypeToken<Map<String, HistoryRecordBean>>() {
            };
            // Parse errors are printed and swallowed, so the map keeps whatever it held before.
            try {
                Map<String, HistoryRecordBean> map = gson.fromJson(historySymbolData, token.getType());
                Set<Map.Entry<String, HistoryRecordBean>> entries = map.entrySet();
                for (Map.Entry<String, HistoryRecordBean> entry : entries) {
                    recordList.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存打印记录到sp中
     */
    private void saveRecentSymbolToSp() {
        SharedPreferences sp = context.getSharedPreferences("SP_SYMBOL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        // Stores the whole map as one JSON object; apply writes it asynchronously.
        String s = gson.toJson(recordList);
        editor.putString("KEY_TEXT_RECORD", s);
        editor.apply();
    }


    /**
     * Loads from preferences first if the map is empty, then returns the beans from least to most
     * recently used.
     */
    public ArrayList<HistoryRecordBean> getHistoryRecords() {
        if (recordList.size() == 0) {
            getSpSymbolData();
        }
        ArrayList<HistoryRecordBean> historyRecordBeans = new ArrayList<>();
        for (Map.Entry<String, HistoryRecordBean> entry : recordList.entrySet()) {
            historyRecordBeans.add(entry.getValue());
        }
        return historyRecordBeans;
    }


    /**
     * Callback a caller sets for one print; it is cleared when that print finishes.
     */
    public interface PrintStateListener {
        void onCancel();

        void onComplete();

        void onError();
    }


    /**
     * 限定长度的map，超出长度时移除最久未使用的项
     */
    private static class LRUCache<K, V> extends LinkedHashMap<K, V> {
        private int cacheSize;

        LRUCache(int size) {
            //true表示的是最近最少使用算法而不是插入顺序
            super(10, 0.75f, true);
            cacheSize = size;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Returns true once a put goes past the limit, for example on the 21st distinct key,
            // so LinkedHashMap drops the eldest entry.
            return size() > cacheSize;

        }
    }


}

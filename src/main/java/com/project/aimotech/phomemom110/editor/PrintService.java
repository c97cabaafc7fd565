/*
 * Prints the editor's pages one bitmap at a time through PrinterKit, driven by the printer's
 * result callbacks. print sends the first page and registers the listener. Each onComplete then
 * moves the editor to the next page, or back to the first, and sends again until all pages and
 * copies are done; after that the state listener is told and both listeners are dropped.
 * setPrintPage and setPrintCount must be called before print, since page and count start at 0.
 */
package com.project.aimotech.phomemom110.editor;

import android.graphics.Bitmap;

import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.printer.Printer;
import com.project.aimotech.printer.PrinterKit;

public class PrintService {

    private boolean autoPage;
    private int page;
    private int currentPage;
    private int count;
    private EditorLayout editor;
    private PrintStateListener printStateListener;

    public PrintService(EditorLayout editor) {
        this.editor = editor;
    }

    public void setPrintPage(int page) {
        this.page = page;
    }

    public void setPrintCount(int count) {
        this.count = count;
    }

    public void setAutoPage(boolean autoPage) {
        this.autoPage = autoPage;
    }

    public void print() {

         PrinterInfo.isPrinting = true;
         PrinterKit.setPrintResultListener(printResultListener);
        // Starts at page 1; in auto paging each send is one copy and count counts whole passes,
        // otherwise each page is sent with count copies in one call.
        currentPage = 1;
        if (autoPage) {
            PrinterKit.printBitmap(BitmapUtil.getBitmap(editor), 1);
        } else {
            PrinterKit.printBitmap(BitmapUtil.getBitmap(editor), count);
        }
    }

    public void setPrintStateListener(PrintStateListener printStateListener) {
        this.printStateListener = printStateListener;
    }

    private Printer.PrintResultListener printResultListener = new Printer.PrintResultListener() {
        @Override
        public void onComplete() {
            // Callbacks arriving after PrinterInfo.isPrinting has been cleared are ignored.
            if(PrinterInfo.isPrinting){
                if (autoPage) {
                    // Example with page 3 and count 2 in auto paging: pages 1, 2 and 3 are sent
                    // once each, currentPage reaches 4, count drops to 1, prevPage(2) returns to
                    // page 1 and the set is sent again; when currentPage next passes 3, count
                    // drops to 0 and the job ends after six sends.
                    if (++currentPage > page) {
                        if (--count > 0) {
                            currentPage = 1;
                            // The page move and bitmap capture go through editor.post rather than
                            // running in the printer callback.
                            editor.post(() -> {
                                editor.prevPage(page - 1);
                                PrinterKit.printBitmap(getImage(), 1);
                            });
                        } else {
                            PrinterInfo.isPrinting = false;
                            if (null != printStateListener) {
                                printStateListener.onComplete();
                            }
                            finish();
                        }
                    } else {
                        editor.post(() -> {
                            editor.nextPage(1);
                            PrinterKit.printBitmap(getImage(), 1);
                        });
                    }
                } else {
                    // Without auto paging each page was already sent with count copies, so the job
                    // ends once currentPage passes page.
                    if (++currentPage > page) {
                        PrinterInfo.isPrinting = false;
                        if (null != printStateListener) {
                            printStateListener.onComplete();
                        }
                        finish();
                    } else {
                        editor.post(() -> {
                            editor.nextPage(1);
                            PrinterKit.printBitmap(getImage(), count);
                        });
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            if (null != printStateListener) {
                printStateListener.onCancel();
            }
            finish();
        }

        @Override
        public void onOverHeat() {
            PrinterInfo.isPrinting = false;
            if (null != printStateListener) {
                printStateListener.onError();
            }
            finish();
        }

        @Override
        public void onError() {
            PrinterInfo.isPrinting = false;
            if (null != printStateListener) {
                printStateListener.onError();
            }
            finish();
        }
    };

    /**
     * Besides rendering the current page, saves it to the print history file keyed by the current
     * time.
     */
    private Bitmap getImage() {
        Bitmap bitmap = BitmapUtil.getBitmap(editor);
        FileManager.savePriHisFile(System.currentTimeMillis(), bitmap);
        return bitmap;
    }

    /**
     * Unhooks from PrinterKit and drops the state listener, so it is called only after that
     * listener has been notified.
     */
    private void finish(){
        PrinterKit.setPrintResultListener(null);
        printStateListener = null;
    }

    public interface PrintStateListener {
        void onComplete();
        void onError();
        void onCancel();
    }
}

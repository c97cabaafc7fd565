/*
 * Drives a Bluetooth label/receipt printer through a queued Bluetooth link: each command is a
 * fixed byte prefix, sometimes followed by a payload, sent through QueueBluetooth. The printer's
 * reply bytes are parsed by the inner InstructionProcessor, which updates PrinterInfo flags and
 * fires state listeners and stored callbacks. Print jobs are queued and drained by a background
 * thread started in the constructor; that thread rotates each bitmap, converts it to raster bytes,
 * pads the rows to 48 bytes and sends them. A firmware update unzips a package, checks a .log file
 * for this model, announces the .bin length, sends the data, and then compares the CRC the printer
 * returns with the local one to confirm or reject. The battery, auto-power and update callbacks
 * are kept in fields and cleared once their matching reply arrives.
 */
package com.project.aimotech.printer;

import android.graphics.Bitmap;

import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.basiclib.util.ByteUtil;
import com.project.aimotech.basiclib.util.FileUtil;
import com.project.aimotech.basiclib.util.ZipUtil;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.bluetooth.QueueBluetooth;
import com.project.aimotech.lens.XNvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class QuinPrinter extends Printer {

    /**
     * Set by cancelUpdate. The next check, either in update before sending or in crc32 when the
     * CRC reply arrives, resets it to false and skips that step, so one cancel suppresses exactly
     * one step.
     */
    private boolean isCancel =false;

    /**
     * Every command goes through this queue. clear() is called on a cancel reply, on cover open
     * and on paper out to drop data that has not yet been sent.
     */
    protected QueueBluetooth mBluetooth = new QueueBluetooth();
    private InstructionProcessor mProcess = new InstructionProcessor();

    /**
     * 48 bytes per raster row is 384 dots. Images that are narrower are padded on the left up to
     * this width in printBitmapx.
     */
    public static final int MAX_ROW_BYTES = 48;

    private static byte[] INS_BATTERY = {0x1F, 0x11, 0x08};
    private static byte[] INS_PAPER_STATE = {0x1F, 0x11, 0x11};
    private static byte[] INS_COVER_STATE = {0x1F, 0x11, 0x12};
    private static byte[] INS_FIRMWARE_VERSION = {0x1F, 0x11, 0x07};
    private static byte[] INS_GET_AUTO_POWER_TIME = {0x1F, 0x11, 0x0E};
    private static byte[] INS_SET_AUTO_POWER_TIME = {0x1B, 0x4E, 0x07};

    protected static byte[] INS_PRINT_PICTURE = {0x1D, 0x76, 0x30, 0x00};
    protected static byte[] INS_PRINTER_INIT = {0x1B, 0x40};

    private static byte[] INS_PRINT_DENSITY = {0x1F, 0x11, 0x02};
    private static byte[] INS_SET_PAPER_TYPE = {0x1F, 0x11};

    private static byte[] INS_SET_PRINT_SPEED = {0x1F, 0x11, 0x23};

    /*升级指令*/
    private static byte[] INS_SPACE = {0x1F, 0x11, 0x14};
    private static byte[] INS_BRUSH_DO = {0x1F, 0x11, 0x15};
    private static byte[] INS_BRUSH_UNDO = {0x1F, 0x11, 0x16};

    /*序列号指令*/
    private static byte[] INS_SERIAL = {0x1F, 0x11, 0x09};

    /**
     * Written by setPrintDirection. Only 90, 180 and 270 lead to a rotation; any other value
     * prints the image as given.
     */
    protected int mDegree;

    private Printer.PrintResultListener mPrintResultListener;


    /**
     * Unbounded queue, so offer in printBitmap never blocks. Tasks are printed one at a time in
     * arrival order by mBitmapHandler.
     */
    private BlockingQueue<PrintTask> mBqTask = new LinkedBlockingQueue<>();
    private BitmapHanlder mBitmapHandler = new BitmapHanlder();
    private PrinterKit.UpdateListener mUpdateListener;
    private Printer.IntegerCallBack mBatteryCallBack;
    private Printer.IntegerCallBack mAutoPowerCallBack;
    private Printer.StringCallBack mSerialCallBack;

    /**
     * Each instance starts its own handler thread, which loops for as long as the process runs.
     */
    public QuinPrinter() {
        mBitmapHandler.start();
    }

    @Override
    void connect(String mac, BluetoothKit.ConnectStateListener listener) {
        // The lambda at the end feeds every received byte chunk to mProcess, which is how replies
        // reach the callbacks stored by the getters.
        mBluetooth.connect(mac, new BluetoothKit.ConnectStateListener() {
            @Override
            public void onConnected(String sn, String mac) {
                PrinterInfo.model = getModel();
                PrinterInfo.isNeedCheckVersion = true;
                // isPaperInit is reset so that the first paper report after this connection only
                // initialises the paper state. The paper and cover queries sent next trigger those
                // first reports.
                PrinterInfo.isPaperInit =false;
                /*获取纸张状态*/
                mBluetooth.send(INS_PAPER_STATE);
                /*获取盖子状态*/
                mBluetooth.send(INS_COVER_STATE);
                PrinterInfo.serial =sn;
                listener.onConnected(sn, mac);

                // User info is uploaded after every successful connect, and all of its outcomes
                // are ignored.
                UserApi api = new UserApi();
                api.uploadUserInfo(new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onFailed(int code) {

                    }
                });
            }

            @Override
            public void onDisconnected() {
                listener.onDisconnected();
                // A disconnect with a print result listener set is reported to it as a print
                // error.
                if (mPrintResultListener!=null){
                    mPrintResultListener.onError();
                }
            }

            @Override
            public void onConnectionFailed() {
                listener.onConnectionFailed();
            }
        }, bytes -> mProcess.process(bytes));

    }

    @Override
    void disconnect() {
        mBluetooth.disconnect();
    }

    @Override
    void setPaperType(int type) {
        // The selected byte is sent after the two-byte INS_SET_PAPER_TYPE prefix. Types 1 and 2
        // map to the same code.
        byte[] data = null;
        switch (type) {
            case 0:
                data = new byte[]{0x0B};
                break;
            case 1:
            case 2:
                data = new byte[]{ 0x0A};
                break;
            case 3:
                data = new byte[]{0x26};
                break;
        }

        mBluetooth.send(INS_SET_PAPER_TYPE, data);

    }

    @Override
    void printBitmap(Bitmap bitmap, int number) {
       // Only enqueues the job; the conversion and sending happen later on mBitmapHandler's
       // thread.
       mBqTask.offer(new PrintTask(bitmap,number));
    }

    @Override
    void getBattery(Printer.IntegerCallBack callBack) {
        mBatteryCallBack = callBack;
        mBluetooth.send(INS_BATTERY);
    }

    @Override
    void setAutoPower(int minutes) {
        // Only the low 8 bits are sent, so, for example, 300 minutes goes out as 44.
        mBluetooth.send(INS_SET_AUTO_POWER_TIME, new byte[]{(byte) minutes});
    }

    @Override
    void getAutoPower(Printer.IntegerCallBack callBack) {
        mAutoPowerCallBack = callBack;
        mBluetooth.send(INS_GET_AUTO_POWER_TIME);
    }

    @Override
    void setPrintResultListener(Printer.PrintResultListener printResultListener) {
        this.mPrintResultListener = printResultListener;
    }

    /**
     * CRC of the firmware .bin in the byte order of FileUtil.int2Bytes. It is set in update and
     * compared in crc32() against the value the printer reports.
     */
    private byte[] crc32;


    /**
     * Called when the printer sends reply code 10. A matching CRC sends INS_BRUSH_DO and reports
     * result 0; a mismatch sends INS_BRUSH_UNDO and reports 1. The listener is nulled afterwards
     * so each update reports at most once.
     */
    private void crc32(byte[] crc) {
          if (isCancel){
             isCancel = false;
              return;
          }
        if (ByteUtil.equal(crc, crc32)) {
            mBluetooth.send(INS_BRUSH_DO);
            if (mUpdateListener!=null){
                mUpdateListener.onUpdateResult(0);
                mUpdateListener=null;
            }
        } else {
            mBluetooth.send(INS_BRUSH_UNDO);
            if (mUpdateListener!=null){
                mUpdateListener.onUpdateResult(1);
                mUpdateListener=null;
            }
        }
    }

    private class BitmapHanlder extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // take blocks until a task arrives. An interrupt is only logged and the loop
                    // keeps waiting.
                    PrintTask task = mBqTask.take();
                    printBitmapx(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void printBitmapx(PrintTask task) {
        // A task taken while PrinterInfo.isPrinting is false is dropped, not requeued.
        if (!PrinterInfo.isPrinting)
            return;
          /*旋转图片
             */
        int degree = mDegree;
        int rotate = 0;
        // Only exact matches rotate; for example, 45 or -90 leave rotate at 0 and the bitmap
        // unchanged.
        switch (degree) {
            case 90:
                rotate = 90;
                break;
            case 180:
                rotate = 180;
                break;
            case 270:
                rotate = 270;
                break;
        }
        if (rotate != 0)
            task.bitmap = BitmapUtil.rotateBitmap(task.bitmap, rotate);

        // img2Nv converts the bitmap with threshold 127. Its output has a 4-byte header before the
        // row data; bytes 2 and 3 of that header are carried over unchanged into the padded buffer
        // below.
        byte[] rasterbitImages = XNvUtil.img2Nv(task.bitmap, 127);
        // Worked example: a bitmap 320 px wide gives 40 bytes per row, so btmp holds 8 zero bytes.
        // Each row becomes 8 zeros followed by 40 image bytes, in a buffer of height*48+4 bytes
        // whose header width byte is 48.
        if (task.bitmap.getWidth() / 8 < MAX_ROW_BYTES) {
            byte[] bd = new byte[task.bitmap.getHeight() * MAX_ROW_BYTES + 4];
            bd[0] = (byte) MAX_ROW_BYTES;
            bd[1] = 0;
            bd[2] = rasterbitImages[2];
            bd[3] = rasterbitImages[3];
            byte[] btmp = new byte[MAX_ROW_BYTES - task.bitmap.getWidth() / 8];
            int src = 4;
            int des = 4;
            for (int i = 0; i < task.bitmap.getHeight(); i++) {
                System.arraycopy(btmp, 0, bd, des, btmp.length);
                System.arraycopy(rasterbitImages, src, bd, des + btmp.length, task.bitmap.getWidth() / 8);
                des += MAX_ROW_BYTES;
                src += task.bitmap.getWidth() / 8;
            }
            rasterbitImages = bd;
        }
        // Checked again because a cancel reply, handled on the receiving side, can clear
        // isPrinting while the bitmap is being converted. The init, picture command and raster
        // data are then sent task.amount times.
        if (PrinterInfo.isPrinting)
            QueueBluetooth.send(task.amount, new byte[][]{INS_PRINTER_INIT, INS_PRINT_PICTURE, rasterbitImages});
    }

    @Override
    void setConcentration(int concentration) {
        // A concentration of 0 sends nothing, so the printer keeps its current density.
        if (concentration != 0)
            mBluetooth.send(INS_PRINT_DENSITY, new byte[]{(byte) concentration});
    }

    @Override
    void setSpeed(int speed) {
        mBluetooth.send(INS_SET_PRINT_SPEED, new byte[]{(byte) speed});
    }
    @Override
    void setPrintDirection(int degree) {
        mDegree = degree;
    }

    @Override
    void update(File file, PrinterKit.UpdateListener updateListener) {
        try {
            // The zip is extracted next to itself; any extraction failure reports result 2 and
            // stops.
            ZipUtil.UnZipFolder(file,file.getParentFile().getPath());
        } catch (Exception e) {
            e.printStackTrace();
            updateListener.onUpdateResult(2);
            return;
        }
        // The whole parent directory is scanned, including the zip itself and any files already
        // present there.
        File[] files = file.getParentFile().listFiles();
        boolean hasConfFile = false;
        for (int i = 0; i < files.length; i++) {
            // The text after the last dot is the extension. A .log file qualifies when its
            // "Printer" property equals getModelName().
            String[] name = files[i].getName().split("\\.");
            if (name.length > 0) {
                if (name[name.length - 1].equals("log")) {
                    HashMap<String, String> prop = getProperty(files[i]);
                    if (prop.get("Printer") != null && prop.get("Printer").equals(getModelName())) {
                        hasConfFile = true;
                        break;
                    }
                }
            }
        }
        // No matching .log file means the package is rejected with result 1.
        if (!hasConfFile) {
            updateListener.onUpdateResult(1);
            return;
        }
        File binFile = null;
        // The first file found with a .bin extension is taken as the firmware image.
        for (int i = 0; i < files.length; i++) {
            String[] name = files[i].getName().split("\\.");
            if (name[name.length - 1].equals("bin")) {
                binFile = files[i];
                break;
            }
        }
        byte[] rawData = FileUtil.getFileBytes(binFile);
        crc32 = FileUtil.int2Bytes(FileUtil.getCRC32(rawData));
        // The image length must be a multiple of 4, otherwise the update is rejected with result
        // 1. The CRC has already been stored at this point.
        if (rawData.length % 4 != 0) {
            updateListener.onUpdateResult(1);
            return;
        }
        if (isCancel){
            isCancel = false;
            return;
        }
        // Announces the data length, then blocks the calling thread for 4.8 seconds before the
        // image itself is sent.
        space(rawData.length);
        try {
            Thread.sleep(4800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The listener is stored just before sending, so that the CRC reply handled in crc32() can
        // report the result to it.
        this.mUpdateListener = updateListener;
        mBluetooth.send(rawData);
    }

    @Override
    public void cancelUpdate() {
         isCancel =true;
    }

    /**
     * Parses key=value lines: keys and values are trimmed, lines without "=" are skipped, and
     * "a=b=c" is stored as a→b. An IO error returns whatever was read so far.
     */
    private HashMap<String, String> getProperty(File file) {
        HashMap<String, String> params = new HashMap<>();
        try {
            InputStream in = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String tmpString;
            while ((tmpString = reader.readLine()) != null) {
                String[] arr = tmpString.split("=");
                if (arr.length > 1) {
                    params.put(arr[0].trim(), arr[1].trim());
                }
            }
            in.close();
        } catch (IOException e) {

        }
        return params;
    }

    private boolean space(int len) {
        if (len % 4 == 0) {
            // Reverses the four bytes from int2Bytes, swapping bytes 0 and 3 and bytes 1 and 2.
            // update already enforces the multiple-of-4 length, so this branch is the one taken
            // there.
            byte[] lens = FileUtil.int2Bytes(len);
            byte temp = lens[0];
            lens[0] = lens[3];
            lens[3] = temp;
            temp = lens[1];
            lens[1] = lens[2];
            lens[2] = temp;
            mBluetooth.send(INS_SPACE, lens);
            return true;
        } else {
            return false;
        }
    }

    @Override
    void getVersion() {
        mBluetooth.send(INS_FIRMWARE_VERSION);
    }

    @Override
    public void getSerial(StringCallBack callBack) {

        // The callback is not cleared after a reply, so any later serial reply also reaches it.
        mBluetooth.send(INS_SERIAL);
        mSerialCallBack =callBack;

    }


    /**
     * Parses one received chunk as a run of records: an optional 0x1A prefix, a code byte, then a
     * payload. Each call of the two-argument process returns the index just past its record.
     */
    private class InstructionProcessor {
        public void process(byte[] data) {
            int i = 0;
            // Parsing stops when only one byte is left. A truncated record throws
            // ArrayIndexOutOfBoundsException, which abandons the rest of the chunk.
            while (i < data.length - 1) {
                try {
                    i = process(data, i);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    i = data.length;
                }
            }
        }
        private int process(byte[] data, int start) {
            if (data[start] == 0x1A)
                start++;
            // An unknown code moves start to the end, which discards the rest of the chunk.
            switch (data[start]) {
                case 3: /*过热状态*/
                    start++;
                    if (data[start] == (byte) 0xA8) {
                        if (mStateListener!=null) mStateListener.onOverheatStateChange(false);
                    } else if (data[start] == (byte) 0xA9) {
                        if (mStateListener!=null)
                        mStateListener.onOverheatStateChange(true);
                    }
                    start++;
                    break;
                case 7: /*版本号*/
                    start++;
                    StringBuilder builder = new StringBuilder();
                    // The three bytes are appended as signed decimals, so 1,2,3 becomes "1.2.3",
                    // and a byte above 127 shows as negative.
                    builder.append(data[start]);
                    for (int i = 0; i < 2; i++) {
                        start++;
                        builder.append("." + data[start]);
                    }
                    PrinterInfo.version = builder.toString();
                    if (mStateListener!=null)
                    mStateListener.onGetVersion(PrinterInfo.version);
                    start++;
                    break;
                case 11: /*打印状态*/
                    start++;
                    // A cancel reply stops printing; the send queue is cleared only when a print
                    // result listener is set.
                    if (data[start] == (byte) 0xB8) { /*取消打印*/
                        PrinterInfo.isPrinting=false;
                        if (mPrintResultListener!=null) {
                            mBluetooth.clear();
                            mPrintResultListener.onCancel();
                        }
                    }
                    start++;
                    break;

                case 4:
                    start++;
                    /* map battery level codes to the values reported to listeners */
                    byte value = data[start];
                    // 0xA1, 0xA2 and 0xA3 map to 10, 5 and 3. Any other byte is passed through
                    // raw, so a raw 5 also triggers onLowBattery.
                    switch (data[start]) {
                        case (byte)0xA1:
                            value=10;
                            break;
                        case (byte)0xA2:
                            value=5;
                            break;
                        case (byte)0xA3:
                            value=3;
                            break;
                    }
                    if (mBatteryCallBack!=null){
                        mBatteryCallBack.onResult(value);
                        mBatteryCallBack=null;
                    }

                    if (mStateListener!=null&&(value==10||value==5||value==3))
                        mStateListener.onLowBattery(value);
                    start++;
                    break;
                case 0x0F:
                    start++;
                    // Only 0x0C after code 0x0F counts as print completion; any other byte is
                    // skipped.
                    if (data[start] == 0x0C){
                        if (mPrintResultListener!=null)
                        mPrintResultListener.onComplete();
                    }
                    start++;
                    break;
                case 5: /*过盖*/
                    start++;
                    // 0x98 marks the cover closed and re-queries the paper. 0x99 marks it open and
                    // fails the current print.
                    if (data[start] == (byte) 0x98) {
                        PrinterInfo.isCoverClosed=true;
                        if (mStateListener!=null)
                        mStateListener.onCoverStateChange(false);
                        mBluetooth.send(INS_PAPER_STATE);
                    } else if (data[start] == (byte) 0x99) {
                        PrinterInfo.isCoverClosed=false;
                        if (mStateListener!=null)
                        mStateListener.onCoverStateChange(true);
                        if (mPrintResultListener!=null) {
                            mPrintResultListener.onError();
                            mBluetooth.clear();
                        }
                    }
                    start++;
                    break;
                case 6: /*纸张状态*/
                    start++;
                    if (data[start] == (byte) 0x88) {
                        PrinterInfo.hasPaper=false;
                        // The first paper report after connecting, whatever its value, only marks
                        // paper state as initialised. Later no-paper reports notify listeners and
                        // clear the send queue.
                        if (PrinterInfo.isPaperInit){
                            if (mStateListener!=null){
                            mStateListener.onPaperStateChange(false);
                            mBluetooth.clear();
                        }
                            if (mPrintResultListener!=null)
                                mPrintResultListener.onError();
                                }else {
                            PrinterInfo.isPaperInit =true;
                        }
                    } else {
                        // Any byte other than 0x88 counts as paper present and also completes the
                        // paper initialisation.
                        PrinterInfo.isPaperInit =true;
                        PrinterInfo.hasPaper=true;
                        if (mStateListener!=null)
                        mStateListener.onPaperStateChange(true);
                    }
                    start++;
                    break;
                case 8:
                    // The serial number is the 15 bytes after the code, decoded with the platform
                    // default charset.
                    byte[] values = new byte[15];
                    int index=0;
                    // Copies the 15 bytes after the code.
                    for (int i = 0;i<15;i++){
                        values[index++]=data[++start];
                    }
                    String sn = new String(values);
                    if (mSerialCallBack!=null)
                        mSerialCallBack.onResult(sn);
                    // After the loop, start points at the 15th serial byte; this step moves it
                    // past that byte.
                    start++;
                    break;
                case 9:/*自动关机*/
                    start++;
                    if (mAutoPowerCallBack !=null){
                        // The raw byte is passed on, so values above 127 arrive as negative
                        // numbers.
                        mAutoPowerCallBack.onResult(data[start]);
                        mAutoPowerCallBack=null;
                    }
                    start++;
                    break;
                case 10:/*OAT 接收结果*/
                    start++;
                    // The four CRC bytes are stored in reverse: received b0 b1 b2 b3 become
                    // crcCode b3 b2 b1 b0. The loop already moves start past them.
                    int counter = 3;
                    byte[] crcCode = new byte[4];
                    while (counter >= 0) {
                        crcCode[counter] = data[start];
                        counter--;
                        start++;
                    }
                    crc32(crcCode);
                    break;
                default:
                    start=data.length;
                    break;
            }
            return start;
        }
    }


    /**
     * A print job. bitmap may be replaced by a rotated copy in printBitmapx, and amount is the
     * copy count passed to QueueBluetooth.send.
     */
    protected class PrintTask {
        public Bitmap bitmap;
        public int amount;
        public long timestamp;

        public PrintTask(Bitmap bitmap, int amount) {
            this.bitmap = bitmap;
            this.amount = amount;
            this.timestamp=System.currentTimeMillis();
        }
    }
}

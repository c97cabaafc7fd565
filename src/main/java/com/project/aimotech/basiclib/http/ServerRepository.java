/*
 * Chooses the API host from the server_list string array by an index saved in the "Server"
 * preferences file, defaulting to 2. init loads that index and the matching host into static
 * fields. setServer only saves a new index and shows a toast, so HOST_MAIN keeps the old host
 * until init runs again.
 */
package com.project.aimotech.basiclib.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.R;
import com.project.aimotech.basiclib.util.ToastUtil;

public class ServerRepository {
    public static final String API_VERSION = "v1";

    public static String HOST_MAIN;
    public static int index;

    public static void init(Context context) {
        SharedPreferences server = context.getSharedPreferences("Server", Context.MODE_PRIVATE);
        index = server.getInt("Index", 2);


        // A stored index outside the array throws ArrayIndexOutOfBoundsException.
        HOST_MAIN = context.getResources().getStringArray(R.array.server_list)[index];
    }

    public static void setServer(Context context, int which) {
        SharedPreferences server = context.getSharedPreferences("Server", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a following init in the same process reads the new
        // index.
        server.edit().putInt("Index", which).commit();
        ToastUtil.toastCenter(context, R.string.set_server_success);
    }

    public static String getServerName(Context context) {
        // Uses the index loaded by init, not one saved later by setServer, and expects server_name
        // to line up with server_list.
        return context.getResources().getStringArray(R.array.server_name)[index];
    }
}

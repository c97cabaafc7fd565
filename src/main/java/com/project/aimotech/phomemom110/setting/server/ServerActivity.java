/*
 * Screen that lists the selectable servers in a RecyclerView; the adapter is told which entry is
 * current from ServerRepository.index before it is attached, and tapping a row switches the
 * server.
 */
package com.project.aimotech.phomemom110.setting.server;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.R;

public class ServerActivity extends BaseActivity {

    private RecyclerView mRvServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        initToolBar();
        mRvServer = findViewById(R.id.rv_server);
        ServerAdapter serverAdapter = new ServerAdapter(this);
        // setSelected does not notify the adapter, so it must run before setAdapter.
        serverAdapter.setSelected(ServerRepository.index);
        mRvServer.setAdapter(serverAdapter);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle("切换服务器");
    }
}

/*
 * Shows albums from a cursor as list rows. Each bind turns the cursor's current row into an Album,
 * fills in its name, media count and cover image, and sets a row click handler that passes that
 * Album to the registered listener. Whether the count is wrapped in parentheses is chosen at
 * construction.
 */
package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.GlideUtil;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Album;

public class AlbumAdapter extends RecyclerViewCursorAdapter<AlbumAdapter.ViewHolder> {
    private ItemClickListener mListener;
    //是否在相册中显示张数是否显示括号
    private boolean mIsAlbumContainsParentheses = false;
    private Context mContext;

    private LayoutInflater mInflater;

    public interface ItemClickListener {
        void onClick(Album album);
    }

    public AlbumAdapter(Cursor cursor, Context context) {
        super(cursor);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Delegates to the two-argument constructor first, so the context and inflater are set before
     * the parentheses flag.
     */
    public AlbumAdapter(Cursor cursor, Context context, boolean isAlbumContainsParentheses) {
        this(cursor, context);
        mIsAlbumContainsParentheses = isAlbumContainsParentheses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = mInflater.inflate(R.layout.album_list_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // The Album is final so that the click lambda below keeps the album that was bound to this
        // row.
        final Album album = Album.valueOf(cursor);
        holder.tvAlbum.setText(album.getDisplayName(mContext));
        // For a count of 12 this shows "(12)" when the flag is set and "12" otherwise.
        holder.tvAlbumMediaCount.setText(mIsAlbumContainsParentheses ? ("(" + album.getCount() + ")") : (album.getCount() + ""));
        GlideUtil.loadFromUrl(album.getCoverPath(), holder.ivAlbumCover);
        // The listener field is read at click time, not at bind time, so a listener set after
        // binding still receives clicks.
        holder.itemView.setOnClickListener(view -> {
            // With no listener registered, a row click does nothing.
            if (mListener != null) {
                mListener.onClick(album);
            }
        });
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        // Every row uses the same layout, so one constant view type is enough.
        return 0;
    }

    /**
     * Holds the three child views, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvAlbum;

        TextView tvAlbumMediaCount;

        ImageView ivAlbumCover;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAlbum = itemView.findViewById(R.id.album_name);
            tvAlbumMediaCount = itemView.findViewById(R.id.album_media_count);
            ivAlbumCover = itemView.findViewById(R.id.album_cover);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

}

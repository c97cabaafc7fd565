/*
 * Shows a list of menu entries in a RecyclerView, drawing each one either as a full row with an
 * icon, a name and an optional arrow, or as a smaller row with a name and extra text.
 * getItemViewType picks the row kind from the entry's menuType, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder then fills that layout and sends row taps to the
 * subclass's onClickMenu with the row position. The adapter keeps the caller's list by reference,
 * so any outside edit to it must be followed by a notify call; updateSubItemExtraInfo does this
 * for one row's extra text.
 */
package com.project.aimotech.phomemom110.d30.ui.my.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.d30.R;

import java.util.List;

/**
 * Subclasses only have to supply onClickMenu, and because that method is package-private they must
 * live in this package.
 */
public abstract class UserMenuAdapter extends RecyclerView.Adapter {
    private List<MenuItem> mMenuItemList;
    /**
     * These are internal view-type ids, kept apart from MenuItem.TYPE_MENU and TYPE_SUB_MENU;
     * getItemViewType maps each entry onto one of these two.
     */
    private static final int TYPE_NORMAL_MENU = 0x11;
    private static final int TYPE_SUP_MENU = 0x12;

    private LayoutInflater mLayoutInflater;

    public UserMenuAdapter(Context context, List<MenuItem> menuItemList) {
        mLayoutInflater = LayoutInflater.from(context);
        mMenuItemList = menuItemList;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, or an entry of any type other than TYPE_MENU, gets the sub-row layout; for
        // example, menuType 2 gives TYPE_SUP_MENU.
        if (mMenuItemList.get(position) != null && mMenuItemList.get(position).menuType == MenuItem.TYPE_MENU) return TYPE_NORMAL_MENU;
        return TYPE_SUP_MENU;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL_MENU) {
            return new MenuItemViewHolder(mLayoutInflater.inflate(R.layout.d30_user_menu_item, parent, false));
        } else {
            return new SubMenuItemViewHolder(mLayoutInflater.inflate(R.layout.d30_user_menu_sub_item, parent, false));

        }
    }

    /**
     * Changes the entry in place and redraws only that row. A null entry is skipped, and an
     * out-of-range position makes List.get throw. Only sub rows show extraInfo, so calling this
     * for a full row changes nothing on screen.
     */
    public void updateSubItemExtraInfo(int position, String extraInfo) {
        MenuItem menuItem = mMenuItemList.get(position);
        if (menuItem != null) {
            menuItem.extraInfo = extraInfo;
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MenuItem menuItem = mMenuItemList.get(position);
        // A null entry gets no text and no new click listener on this bind.
        if (menuItem == null) return;
        if (holder instanceof MenuItemViewHolder) {
            ((MenuItemViewHolder) holder).ivIcon.setImageResource(menuItem.iconResourceId);
            ((MenuItemViewHolder) holder).tvName.setText(menuItem.menuName);
            //根据菜单的showArrow显示箭头，不显示时用INVISIBLE
            ((MenuItemViewHolder) holder).ivArrow.setVisibility(menuItem.showArrow ? View.VISIBLE : View.INVISIBLE);
        } else {
            ((SubMenuItemViewHolder) holder).tvName.setText(menuItem.menuName);
            ((SubMenuItemViewHolder) holder).tvExtraInfo.setText(menuItem.extraInfo);
        }
        // The lambda captures the position at bind time, so onClickMenu receives the index the row
        // had when it was last bound.
        holder.itemView.setOnClickListener(v -> onClickMenu(position));
    }

    @Override
    public int getItemCount() {
        return mMenuItemList.size();
    }

    abstract void onClickMenu(int position);

    static class SubMenuItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvExtraInfo;

        public SubMenuItemViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvExtraInfo = view.findViewById(R.id.tv_extra_info);
        }
    }

    static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ImageView ivArrow;

        public MenuItemViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvName = view.findViewById(R.id.tv_name);
            ivArrow = view.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * The adapter reads these private fields directly, which Java allows because this class is
     * nested inside it.
     */
    public static class MenuItem {
        private String menuName;
        private int iconResourceId;
        private String extraInfo;
        private int menuType;
        /**
         * Only the constructor that takes showArrow can set this to false, since there is no
         * setter for it.
         */
        private boolean showArrow = true;
        public static final int TYPE_MENU = 1;
        public static final int TYPE_SUB_MENU = 2;

        public MenuItem(String name, int resourceId, String extraInfo, int type) {
            this.menuName = name;
            this.iconResourceId = resourceId;
            this.extraInfo = extraInfo;
            this.menuType = type;
        }

        public MenuItem(String name, int resourceId) {
            this(name, resourceId, null, TYPE_MENU);
        }

        /**
         * Sub entries get -1 as their icon id, which is never passed to setImageResource because
         * sub rows have no icon view.
         */
        public MenuItem(String name, String extraInfo) {
            this(name, -1, extraInfo, TYPE_SUB_MENU);
        }

        public MenuItem(String name, int resourceId, boolean showArrow) {
            this(name, resourceId, null, TYPE_MENU);
            this.showArrow = showArrow;
        }

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public int getIconResourceId() {
            return iconResourceId;
        }

        public void setIconResourceId(int iconResourceId) {
            this.iconResourceId = iconResourceId;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public int getMenuType() {
            return menuType;
        }

        /**
         * A changed type only shows once the row is bound again, for example after
         * notifyItemChanged.
         */
        public void setMenuType(int menuType) {
            this.menuType = menuType;
        }
    }
}

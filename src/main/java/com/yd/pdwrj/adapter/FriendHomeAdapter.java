/*
 * Builds a home-screen list with a fixed add-friend entry, then the user's own entry, then one
 * entry per friend. All three kinds share one item layout and differ only in avatar image and
 * label. Each bind stores the row's view type, and for friends the list index, in the holder. A
 * tap on the row root can then be routed to onNewFriendClick, onSelfClick or onFriendClick with
 * the friend's user name. setFriends replaces the list and redraws every row.
 */
package com.yd.pdwrj.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.net.net.common.vo.UserVO;

import java.util.List;

public class FriendHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnHomeActionListener {
        void onNewFriendClick();

        void onFriendClick(String phone);

        void onSelfClick();
    }

    private Context context;
    private List<UserVO> friends;

    /**
     * Required non-null in the constructor and has no setter, so it is fixed for the adapter's
     * lifetime.
     */
    private OnHomeActionListener listener;

    public FriendHomeAdapter(@NonNull Context context, @NonNull OnHomeActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public FriendHomeAdapter setFriends(List<UserVO> friends) {
        this.friends = friends;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two fixed rows, which appear even when the list is null.
        return friends != null ? 2 + friends.size() : 2;
    }

    // Row 0 adds a friend, row 1 is the user, the rest are friends
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add entry, type 2 is the self entry, and type 0 is a friend.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Stored so that onClick can choose a callback without recomputing the type from the
        // position.
        viewHolder.viewType = itemViewType;
        if (itemViewType == 0) {
            // Friends start at position 2; for example, position 2 binds friends.get(0) and
            // position 5 binds friends.get(3).
            int userPosition = position - 2;
            viewHolder.position = userPosition;
            UserVO userVO = friends.get(userPosition);
            // Every branch sets both the avatar and the label because one holder may be reused for
            // any of the three row kinds.
            viewHolder.avatarView.setImageResource(R.drawable.ic_head);
            viewHolder.nameView.setText(TextUtils.isEmpty(userVO.getFriendRemark()) ? "未命名" : userVO.getFriendRemark());
        } else if (itemViewType == 1) {
            viewHolder.avatarView.setImageResource(R.drawable.ic_add_friend);
            viewHolder.nameView.setText("新添");
        } else if (itemViewType == 2) {
            viewHolder.avatarView.setImageResource(R.drawable.ic_head);
            viewHolder.nameView.setText("我自己");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_friend, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int viewType;
        public int position;
        private View rootLayout;
        private TextView nameView;
        private ImageView avatarView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.llItemRoot);
            rootLayout.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.tvName);
            avatarView = itemView.findViewById(R.id.ivImage);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llItemRoot) {
                // Both viewType and position come from the last bind, so a friend tap reads the
                // list entry at the index that was bound.
                if (viewType == 1) {
                    listener.onNewFriendClick();
                } else if (viewType == 2) {
                    listener.onSelfClick();
                } else {
                    listener.onFriendClick(friends.get(position).getUserName());
                }
            }
        }
    }
}

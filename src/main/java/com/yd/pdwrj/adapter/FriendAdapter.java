/*
 * Shows a list headed by the logged-in user's own row, followed by one row per friend, and passes
 * taps on each row's delete and location buttons to an OnFriendActionListener. The user's own name
 * is read once from the login cache in the constructor. It is both shown in the self row and
 * compared with a row's phone text on a location tap to choose between the self and friend
 * callbacks. Friends come from setFriends, which replaces the list and redraws every row. Because
 * position 0 is reserved, the friend at list index i appears at adapter position i + 1.
 */
package com.yd.pdwrj.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.common.vo.UserVO;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> friends;
    private OnFriendActionListener listener;

    /**
     * Fixed in the constructor, so a later login change is not seen by an adapter that already
     * exists.
     */
    private String selfUserName;

    /**
     * Each callback gets the trimmed phone text shown in the row and the displayed name text. For
     * a friend without a remark, that name is the placeholder label, not an empty string.
     */
    public interface OnFriendActionListener {
        void onFriendDelete(String phone, String remark);

        void onFriendLocate(String phone, String remark);

        void onSelfLocate(String phone,String remark);
    }

    public void setListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    public List<UserVO> getFriends() {
        return friends;
    }

    /**
     * Returns this for chaining; passing null leaves only the self row.
     */
    public FriendAdapter setFriends(List<UserVO> friends) {
        this.friends = friends;
        notifyDataSetChanged();
        return this;
    }

    public FriendAdapter(@NonNull Context context) {
        super();
        this.context = context;
        selfUserName = CacheUtils.getLoginData().getUserName();
    }

    @Override
    public int getItemCount() {
        // The extra 1 counts the self row, so a null or empty friend list still gives a count of
        // 1.
        return friends != null ? 1 + friends.size() : 1;
    }

    // The first row is the logged-in user, the rest are friends
    @Override
    public int getItemViewType(int position) {
        return position != 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (itemViewType == 0) {
            // The self row takes position 0, so positions shift down by one; for example, position
            // 3 binds friends.get(2).
            int friendPosition = position - 1;
            viewHolder.position = friendPosition;
            UserVO userVO = friends.get(friendPosition);
            // Self and friend rows share one layout and holders are recycled between them, so the
            // delete button's visibility must be reset on every bind.
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // A null or empty remark shows a fixed placeholder name instead of blank text.
            viewHolder.nameView.setText(TextUtils.isEmpty(userVO.getFriendRemark()) ? "未命名" : userVO.getFriendRemark());
            viewHolder.phoneView.setText(userVO.getUserName());
            viewHolder.rootView.setBackgroundResource(R.drawable.oval_white_background);
        } else if (itemViewType == 1) {
            viewHolder.nameView.setText("我自己");
            viewHolder.phoneView.setText(selfUserName);
            viewHolder.deleteButton.setVisibility(View.GONE);
            // The self row gets a different background from friend rows, and both branches set it
            // because a recycled holder keeps the last one it had.
            viewHolder.rootView.setBackgroundResource(R.drawable.oval_white_background_top);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private View rootView;
        private View deleteButton;
        private TextView nameView;
        private TextView phoneView;
        private View locationButton;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.itemLayout);
            deleteButton = itemView.findViewById(R.id.delete);
            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvPhone);
            locationButton = itemView.findViewById(R.id.location);

            deleteButton.setOnClickListener(this);
            locationButton.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The callback is chosen by comparing the displayed phone text with the user's own
            // name, not by position. A friend row showing the same name would also go to
            // onSelfLocate.
            if (id == R.id.location) {
                String phone = phoneView.getText().toString().trim();
                if (selfUserName.equals(phone)) {
                    listener.onSelfLocate(phone, nameView.getText().toString());
                } else {
                    listener.onFriendLocate(phone, nameView.getText().toString());
                }
            } else if (id == R.id.delete) {
                String phone = phoneView.getText().toString().trim();
                listener.onFriendDelete(phone, nameView.getText().toString());
            }
        }
    }
}

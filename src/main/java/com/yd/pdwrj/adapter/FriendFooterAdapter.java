/*
 * Lists friends as rows and ends with one footer row, passing taps to an OnFooterActionListener:
 * the footer goes to onFooterClick, and a friend row goes to onFriendClick with that friend's user
 * name. The friend list and listener are fixed in the constructor. onCreateViewHolder stores each
 * newly inflated footer view in footerView just before building the holder. The ViewHolder
 * constructor then compares its own view with footerView to tell which layout it received, and
 * this order of steps lets one holder class serve both layouts.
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
import com.yd.pdwrj.net.net.common.vo.UserVO;

import java.util.List;

public class FriendFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> friends;
    /**
     * Only meaningful as the handoff between onCreateViewHolder and the ViewHolder constructor
     * that runs right after it.
     */
    private View footerView;

    private OnFooterActionListener listener;

    public FriendFooterAdapter(@NonNull Context context, List<UserVO> friends, OnFooterActionListener listener) {
        this.context = context;
        this.friends = friends;
        this.listener = listener;
    }

    /**
     * onFooterClick is skipped when no listener is set.
     */
    private void notifyFooterClicked() {
        if (listener != null) {
            listener.onFooterClick();
        }
    }

    public interface OnFooterActionListener {
        void onFooterClick();

        void onFriendClick(String phone);
    }

    @Override
    public int getItemCount() {
        // The extra 1 counts the footer, so a null list gives a single footer row.
        return friends != null ? 1 + friends.size() : 1;
    }

    // The last row is the footer
    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last position; for example, 3 friends give a count of 4 with
        // the footer at position 3. Friend positions therefore map straight to list indexes.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding, so only friend rows are filled in.
        if (getItemViewType(position) == 0) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserVO userVO = friends.get(position);
            viewHolder.nameView.setText(TextUtils.isEmpty(userVO.getFriendRemark()) ? "还未命名" : userVO.getFriendRemark());
            // An unnamed friend shows the placeholder in dark gray and a named one shows in black.
            // The color is set on every bind so a recycled holder does not keep the previous row's
            // color.
            int color = TextUtils.isEmpty(userVO.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray) : context.getResources().getColor(R.color.black);
            viewHolder.nameView.setTextColor(color);
            viewHolder.phoneView.setText(userVO.getUserName());
            // Saved so that onClick can look up the same friend in the list.
            viewHolder.position = position;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_friend_footer, parent, false);
            footerView = view;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        }
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private View rootView;

        private View footerItemView;

        private TextView nameView;
        private TextView phoneView;

        public ViewHolder(View itemView) {
            super(itemView);
            // This identity check only works because onCreateViewHolder set footerView to this
            // very view just before the call. A footer holder leaves the name, phone and root
            // fields null, and a friend holder leaves footerItemView null.
            if (footerView == itemView) {
                footerItemView = itemView.findViewById(R.id.footer_item);
                footerItemView.setOnClickListener(this);
            } else {
                nameView = itemView.findViewById(R.id.tvName);
                phoneView = itemView.findViewById(R.id.tvPhone);
                rootView = itemView.findViewById(R.id.itemRoot);
                rootView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each holder registers only one of these two views, so the clicked view's id tells
            // which kind of row was tapped.
            if (id == R.id.footer_item) {
                notifyFooterClicked();
            } else if (id == R.id.itemRoot) {
                // Uses the index saved at the last bind to read the current list entry.
                String userName = friends.get(position).getUserName();
                listener.onFriendClick(userName);
            }
        }
    }
}

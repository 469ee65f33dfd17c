/*
 * Shows a list of account strings, each row with the text and a delete button, and passes delete
 * clicks on to one registered listener. setAccountList replaces the whole backing list and
 * redraws. getView stores each row's position on its delete button, so the one shared click
 * handler can tell rows apart and look the account up again.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holds its own elements: setAccountList clears this list and copies the given collection into
     * it rather than keeping the caller's collection.
     */
    private List<String> accountList = new ArrayList<>();
    private final Context mContext;
    private OnAccountDeleteListener mOnAccountDeleteListener;

    public AccountListAdapter(Context pContext){
        mContext = pContext;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    public void setAccountList(Collection<String> accounts) {
        accountList.clear();
        accountList.addAll(accounts);
        // Without this the list view keeps the old row count and text.
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            AccountListAdapter.ViewHolder vHolder = new AccountListAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.account_list_item, parent, false);
            vHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
            vHolder.accountDelete = (ImageButton) convertView.findViewById(R.id.image_delete);
            convertView.setTag(vHolder);
        }
        AccountListAdapter.ViewHolder holder = (AccountListAdapter.ViewHolder) convertView.getTag();
        // Re-tagged on every bind because a recycled row can move to another position; onClick
        // reads this tag to pick the account.
        holder.accountDelete.setTag(position);
        holder.tvAccount.setText(accountList.get(position));
        // The adapter itself handles clicks for every row, and the tag set above tells the rows
        // apart.
        holder.accountDelete.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mOnAccountDeleteListener != null){
            // The Integer tag from getView indexes the current list, so tag 2 reports
            // accountList.get(2); with no listener set the click is ignored.
            mOnAccountDeleteListener.onAccountDelete((int) v.getTag(),accountList.get((int) v.getTag()));
        }
    }

    public void setOnAccountDeleteListener(OnAccountDeleteListener pOnAccountDeleteListener) {
        mOnAccountDeleteListener = pOnAccountDeleteListener;
    }

    public interface OnAccountDeleteListener{
        public void onAccountDelete(int position,String account);
    }

    public String getAccount(int position){
        return accountList.get(position);
    }

    /**
     * Child views of one row, cached as the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder {
        public TextView tvAccount;
        public ImageButton accountDelete;
    }
}

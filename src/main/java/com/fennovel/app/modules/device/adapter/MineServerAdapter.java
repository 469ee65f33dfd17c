/*
 * Lists service providers, each row showing an organisation name and a phone number.
 * createItemView fills the row's fixed labels from mLanguageUtil once for each inflated view, and
 * bindDataToView then sets only the values that change from one provider to the next.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class MineServerAdapter extends BaseViewHolderAdapter<ServiceProvider, MineServerAdapter.ViewHolder> {

    public MineServerAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        this.mCtx = ctx;

    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View vInflate = inflater.inflate(R.layout.mine_server_item, null);
        TextView tvAccount = (TextView) vInflate.findViewById(R.id.mine_account_text);
        // The labels are the same on every row, so they are set when the view is inflated and are
        // not touched again when a recycled row is rebound.
        tvAccount.setText(mLanguageUtil.getString("common_server_account"));
        TextView tvCommand = (TextView) vInflate.findViewById(R.id.mine_command_text);
        tvCommand.setText(mLanguageUtil.getString("common_connect_nick"));
        TextView tvPhone = (TextView) vInflate.findViewById(R.id.mine_tel_text);
        tvPhone.setText(mLanguageUtil.getString("common_connet_tel"));
        return vInflate;

    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vViewHolder = new ViewHolder();
        vViewHolder.account = (TextView) view.findViewById(R.id.mine_account_tv);
        vViewHolder.phone = (TextView) view.findViewById(R.id.mine_tel_tv);
        return vViewHolder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, ServiceProvider pServiceProvider, int position) {
        // Only the name and phone change per provider; the holder has no view for the field behind
        // the third label.
        holder.account.setText(pServiceProvider.orgName);
        holder.phone.setText(pServiceProvider.orgTel);
    }

    class ViewHolder {
        TextView account;
        TextView phone;
    }
}

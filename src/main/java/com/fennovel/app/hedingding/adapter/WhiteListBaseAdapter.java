/*
 * Backs a list of white list rows, each with an editable number and, when name params exist, an
 * editable name, all read from the first InstructionDetail's command param grouping. The
 * constructor sizes per-row arrays from the number param count and sets hasNames, and getCount
 * reports that same count. getView binds a reused row to position i, refills its fields and then
 * swaps in new text watchers that write edits back into that row's param records. getPhoneNumber
 * later joins those records into one semicolon-separated string. The caller's list is kept by
 * reference, so these edits change the caller's param objects.
 */
package com.fennovel.app.hedingding.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.hedingding.entity.InstructionDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhiteListBaseAdapter extends BaseAdapter {
    private List<InstructionDetail> instructionDetails;
    private Context contex;
    /**
     * Set only in the constructor, and true when the first detail has at least one name param; it
     * decides whether getPhoneNumber emits name and number pairs or numbers alone.
     */
    private boolean hasNames;
    private FrameLayout[] viewNames;
    private FrameLayout[] viewNums;
    private EditText[] etNames;
    private EditText[] etNums;
    private TextView[] tvNames;
    private TextView[] tvNums;
    /**
     * One slot per number param, filled by the watchers with the latest typed text; getPhoneNumber
     * takes its row count from their length but reads the param records instead.
     */
    private String[] strNames;
    private String[] strNums;
    private Map<String, String> mapNames = new HashMap<>();
    private Map<String, String> mapNums = new HashMap<>();
    private boolean isFirstIn = false;

    public WhiteListBaseAdapter(final List<InstructionDetail> instructionDetails, Context contex) {
        super();
        this.instructionDetails = instructionDetails;
        this.contex = contex;

        // The arrays are built only when the first detail, its grouping and its number list all
        // exist; otherwise they stay null and getCount returns 0, so no row is bound.
        if (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) {
            if (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size() > 0) {
                hasNames = true;
            }
            // Every array, the name ones included, is sized by the number param count, so row i
            // uses the same slot in each; with 4 number params, every array has length 4.
            viewNames = new FrameLayout[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            viewNums = new FrameLayout[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];

            etNames = new EditText[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            etNums = new EditText[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];

            tvNames = new TextView[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            tvNums = new TextView[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            strNames = new String[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            strNums = new String[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];

        }

    }

    public boolean isHasNames() {
        return hasNames;
    }

    @Override
    public int getCount() {
        // The row count is the number of number params of the first detail, or 0 when any link in
        // that chain is null; name params never add rows.
        return (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) ? instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is the item, boxed as an Integer, and getItemId returns the same
        // value as the id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the row layout and stores its holder as the view's tag; a reused row
        // gets its holder back from that tag, along with the watchers of the row it showed last.
        if (convertView == null) {
            convertView = LayoutInflater.from(contex).inflate(R.layout.item_white_list_common, null);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final int i = position;
        // The name tag is set before the name setText below, because a watcher left over from the
        // previous row is still attached when that setText fires and checks this tag.
        holder.etName1.setTag("etName" + i);
        if (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) {
            // The name column is shown only when name params exist, and the name at index i is
            // read, so the name list needs an entry for every number row.
            if (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size() != 0) {
                if (holder.etName1.getTag().equals("etName" + i)) {
                    holder.etName1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamRecord() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamRecord());
                } else {
                    holder.etName1.setText("");
                }
                holder.viewName1.setVisibility(View.VISIBLE);
                holder.tvName1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamName() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamName());
            } else {
                holder.viewName1.setVisibility(View.GONE);
            }
            holder.tvNum1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamName() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamName());
            // The tag must change before the setText below. Suppose a view that showed position 0
            // is now bound to 7: the tag becomes "etNum7", the old watcher fires on the new text
            // and compares the tag with "etNum0", the check fails, and row 0's record is not
            // overwritten. If the row is bound to the same position again, the check passes and
            // the watcher writes back the text that was just loaded from that record.
            holder.etNum1.setTag("etNum" + i);
            if (holder.etNum1.getTag().equals("etNum" + i)) {
                holder.etNum1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord());
            } else {
                holder.etNum1.setText("");
            }
            final ViewHolder finalHolder = holder;
            // The previous watcher is detached only after the field has been refilled, and the new
            // one is stored in the holder so that the next bind can remove it.
            holder.etNum1.removeTextChangedListener(holder.numWatcher);
            holder.etNum1.addTextChangedListener(holder.numWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A single isFirstIn covers every watcher in this adapter. It starts false, so
                    // every afterTextChanged, from whichever row or field it comes, is recorded.
                    if (isFirstIn) {
                        isFirstIn = false;
                    } else {
                        // recycled views keep old watchers; only the one matching the current tag records
                        if (finalHolder.etNum1.getTag().equals("etNum" + i)) {
                            // The param record is what getView reloads into the field on the next
                            // bind and what getPhoneNumber sends, so a prefilled row nobody retyped
                            // goes out as it shows.
                            strNums[i] = s.toString();
                            (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).setParamRecord(s.toString());
                            LogUtil.e(" 响应：===字符串改变  " + s.toString());
                        }
                    }

                }
            });
            // The name field follows the same order: it is refilled first, then its old watcher is
            // detached and a watcher for row i is attached.
            holder.etName1.removeTextChangedListener(holder.nameWatcher);
            holder.etName1.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isFirstIn) {
                        isFirstIn = false;
                    } else {
                        if (finalHolder.etName1.getTag().equals("etName" + i)) {
                            strNames[i] = s.toString();
                            (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).setParamRecord(s.toString());
                            LogUtil.e(" 响应：===字符串改变  " + s.toString());
                        }
                    }

                }
            });

        }

        return convertView;
    }

    /**
     * Joins all rows into one string with ';' between values. With names, each row adds its name
     * and then its number, so names A, B with numbers 1, 2 give "A;1;B;2". Without names, only
     * numbers are added, so 1, null, 3 give "1;;3". Null records become empty text. The loop
     * length comes from the constructor's arrays, so this method needs the same first-detail data
     * that made getCount non-zero.
     */
    public String getPhoneNumber() {
        StringBuffer buffer = new StringBuffer("");
        if (isHasNames()) {
            for (int i = 0; i < strNames.length; i++) {
                String strNum = (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord();
                String strName = (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamRecord();
                // The last row leaves off the trailing separator, while every earlier value ends
                // with ';'.
                if (i == strNames.length - 1) {
                    buffer.append((strName == null ? "" : strName) + ";");
                    buffer.append((strNum == null ? "" : strNum));
                } else {
                    buffer.append((strName == null ? "" : strName) + ";");
                    buffer.append((strNum == null ? "" : strNum) + ";");
                }
            }
        } else {
            for (int i = 0; i < strNums.length; i++) {
                String strNum = (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord();
                if (i == strNums.length - 1) {
                    buffer.append((strNum == null ? "" : strNum));
                } else {
                    buffer.append((strNum == null ? "" : strNum) + ";");
                }
                LogUtil.e(" 响应：===获取字符串  " + i + "==" + strNum);

            }
        }


        return buffer.toString();
    }

    /**
     * Caches the views of one inflated row and the two watchers currently attached to its fields,
     * so getView can detach them when it binds the row again.
     */
    class ViewHolder {

        FrameLayout viewName1;
        FrameLayout viewNum1;
        EditText etName1;
        EditText etNum1;
        TextView tvNum1;
        TextView tvName1;
        TextWatcher numWatcher;
        TextWatcher nameWatcher;

        /**
         * Looks up the six views by id in the inflated row; the watcher fields stay null until the
         * first getView bind.
         */
        public ViewHolder(View convertView, final int position) {

            viewName1 = (FrameLayout) convertView.findViewById(R.id.viewName1);

            viewNum1 = (FrameLayout) convertView.findViewById(R.id.viewNum1);

            etName1 = (EditText) convertView.findViewById(R.id.etName1);

            etNum1 = (EditText) convertView.findViewById(R.id.etNum1);

            tvNum1 = (TextView) convertView.findViewById(R.id.tvNum1);

            tvName1 = (TextView) convertView.findViewById(R.id.tvName1);

        }
    }

}

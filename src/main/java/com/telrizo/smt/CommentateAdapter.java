/*
 * Shows the six fixed level names as tabs and colours the one at pos in app blue, the rest in text
 * colour. A tab tap only reports its position to the listener; the caller moves the highlight by
 * calling setPos.
 */
package com.telrizo.smt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 等级说明的横向标签：顺序与调用者的names数组（memberDesc, vipDesc, oneDesc ... fourDesc）一一对应
 */
public class CommentateAdapter extends RecyclerView.Adapter<CommentateAdapter.ViewHolder> {

    private static final String[] NAMES = {"会员", "体验式服务商", "一星服务商", "二星服务商", "三星服务商", "四星服务商"};

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Index into NAMES of the highlighted tab, 0 at start.
     */
    private int pos = 0;
    private OnItemClickListener mOnItemClickListener;

    public CommentateAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public int getPos() {
        return pos;
    }

    /**
     * 选中第position个标签并高亮
     */
    public void setPos(int pos) {
        this.pos = pos;
        // Rebinds every tab so the old highlight is cleared and the new one is painted.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.commentate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(NAMES[position]);
        holder.name.setTextColor(context.getResources().getColor(position == pos ? R.color.app_blue : R.color.text_color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read from the holder at tap time rather than at bind time,
                    // so it stays right if items move. It can be RecyclerView.NO_POSITION while a
                    // layout is pending.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}

/*
 * Lists the saved presets as rows whose text is each entry's name from SystemUtil.equalizerLists,
 * read by position at bind time. A tap or a long press on a row is passed, with the row's current
 * adapter position, to whichever listener the setters installed. While the list is null the
 * adapter reports no rows.
 */
package net.fenvaro.eq.bassbooster;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.tools.equalizer.bassbooster.R;

import net.fenvaro.eq.bassbooster.util.SystemUtil;

/**
 * The preset popup's rows: one name each from SystemUtil.equalizerLists.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eqlist_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time rather than captured at creation, because
                    // a holder is reused for other rows as the list scrolls or changes.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                }
                // Returning true marks the long press as handled, even with no listener set, so
                // the row does not also fire a click when the finger lifts.
                return true;
            }
        });
        return holder;
    }

    /**
     * The inflated root of eqlist_item is cast straight to TextView, so that layout's root must be
     * a TextView.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(SystemUtil.equalizerLists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is not reached before the presets are
        // loaded.
        return SystemUtil.equalizerLists == null ? 0 : SystemUtil.equalizerLists.size();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        mOnItemLongClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }
}

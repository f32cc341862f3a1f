package lib.recyclerview.header;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the track detail adapter: a list in which some positions are section headers.
 */
public abstract class SectionHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Called for positions 0 to getItemCount() - 1; true marks a header position.
     */
    public abstract boolean isHeaderPosition(int position);
}

package d.f.a;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the track list adapter: a list whose rows are either section headers or items.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Called for positions 0 to getItemCount() - 1; true marks a section header row.
     */
    public abstract boolean isSection(int position);
}

/*
 * Base of settings rows: a subclass sets the layout id, then getView either inflates that layout
 * or reuses a row handed over by updateView. It then applies the separator setting and remembers
 * the row as bound. Rows inflated here carry a tag, so updateView can tell them from rows a
 * subclass builds itself; only tagged rows are rebound.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidex.micoach.R;

/**
 * A row of a settings list. The subclass sets the layout in {@link #m_ViewResourceID} and binds
 * its values in {@link #getView(ViewGroup)}; a tap on the row comes to {@link #OnClick(View)}.
 */
public abstract class ListItem
{
    /** Whether the row can be tapped. */
    public boolean isEnabled;

    /** The row's layout. */
    protected int m_ViewResourceID;

    /** Whether the row shows its separator bar (the view sepbar). */
    protected boolean m_showSepBar = true;

    /** A recycled row that the next {@link #getView(ViewGroup)} binds instead of inflating one. */
    private View recycledView;

    /** The row this item bound last through {@link #getView(ViewGroup)}. */
    private View boundView;

    /**
     * Creates the item.
     *
     * @param bEnabled whether the row can be tapped
     */
    public ListItem(boolean bEnabled)
    {
        isEnabled = bEnabled;
    }

    /**
     * Builds the row: inflates the layout and hides the separator bar when it isn't shown.
     *
     * @param parent the list
     * @return the row
     */
    public View getView(ViewGroup parent)
    {
        // The handed-over row is taken once and cleared, so the next getView without a preceding
        // updateView inflates a fresh row.
        View v = recycledView;
        recycledView = null;
        if (v == null)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(m_ViewResourceID, parent, false);
            // Marks the row as built here; updateView rebinds only rows that carry this tag.
            v.setTag(R.id.listitem_built_by_base, Boolean.TRUE);
        }
        // Layouts without a sepbar view are allowed; the visibility is then left untouched.
        View sepBar = v.findViewById(R.id.sepbar);
        if (sepBar != null)
        {
            sepBar.setVisibility(m_showSepBar ? View.VISIBLE : View.GONE);
        }
        boundView = v;
        return v;
    }

    /**
     * Shows this item in a row that an adapter recycled from another item of the same type. A row
     * built through {@link #getView(ViewGroup)} of this class is bound again to this item; rows an
     * item inflates itself are left as they are.
     *
     * @param convertView the recycled row
     */
    public void updateView(View convertView)
    {
        // Skips the row already bound to this item, since it already shows this item's values. A
        // tagged row from another item goes through getView again, which takes it from
        // recycledView instead of inflating, so subclass overrides of getView rebind their values
        // too.
        if (convertView != boundView && convertView.getTag(R.id.listitem_built_by_base) != null)
        {
            recycledView = convertView;
            getView((ViewGroup)convertView.getParent());
        }
    }

    /**
     * Called when the row is tapped. Does nothing unless the subclass acts on it.
     *
     * @param v the row
     */
    public void OnClick(View v)
    {
    }

    /**
     * Shows the row as selected. Does nothing unless the subclass keeps its row.
     */
    public void setSelectedBackgroundResources()
    {
    }

    /**
     * @return true for a section header row
     */
    public boolean isSectionHeaderType()
    {
        return false;
    }
}

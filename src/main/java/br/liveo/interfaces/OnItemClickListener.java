package br.liveo.interfaces;

/**
 * Told by NavigationLiveo which drawer row was picked. The position is the index of the row in
 * the list given to addAllHelpItem.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}

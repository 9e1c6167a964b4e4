// Stand-in for the SearchableSpinner library's listener (in.galaxyofandroid.spinerdialog), whose
// artifact is not served: receives the chosen item and its position in the dialog's original list.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}

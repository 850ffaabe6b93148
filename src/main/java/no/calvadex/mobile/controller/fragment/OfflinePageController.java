/*
 * Replaces a fragment's page content with a generated panel: every existing child of the root view
 * group is set to GONE and a full-size vertical panel is appended, and hideLoading removes that
 * panel and makes every child visible again. At most one panel is tracked in cover, and showCover
 * clears the previous one first, so a spinner can be swapped for an error without the panels
 * stacking. Retry buttons clear the cover before delivering the result, so the fragment reloads
 * into a visible page.
 */
package no.calvadex.mobile.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.error.ServiceError;

/**
 * Covers a fragment's page (the view group with the given id) with a loading spinner, an offline
 * notice or an error. Retry reports RESULT_OK to the fragment's onActivityResult under the
 * given request code.
 */
public class OfflinePageController {
    private final Fragment fragment;
    private final int layoutRootId;
    /**
     * The panel currently added to the root, or null when the page shows its own views.
     */
    private View cover;

    public OfflinePageController(Fragment fragment, int layoutRootId) {
        this.fragment = fragment;
        this.layoutRootId = layoutRootId;
    }

    public void showLoading(int textRes) {
        LinearLayout panel = newPanel();
        if (panel == null) {
            return;
        }
        panel.addView(new ProgressBar(panel.getContext()));
        addText(panel, fragment.getString(textRes));
        showCover(panel);
    }

    /**
     * Leaves the views alone when the fragment has no view or no panel is showing; cover is reset
     * to null either way.
     */
    public void hideLoading() {
        ViewGroup root = root();
        if (root != null && cover != null) {
            root.removeView(cover);
            for (int i = 0; i < root.getChildCount(); i++) {
                root.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        cover = null;
    }

    public void showSpinner(int textRes) {
        showLoading(textRes);
    }

    public void hideSpinner() {
        hideLoading();
    }

    public void showOfflinePage(int requestCode, Bundle returnPackage) {
        showMessage(fragment.getString(R.string.no_network), requestCode, returnPackage);
    }

    public void showError(ServiceError error, int requestCode, Bundle returnPackage) {
        // A null error or an empty message falls back to the generic server error text.
        String message = error != null ? error.getMessage() : null;
        showMessage(TextUtils.isEmpty(message) ? fragment.getString(R.string.exception_server_error) : message,
                requestCode, returnPackage);
    }

    private void showMessage(String message, final int requestCode, final Bundle returnPackage) {
        LinearLayout panel = newPanel();
        if (panel == null) {
            return;
        }
        addText(panel, message);
        Button retry = new Button(panel.getContext());
        retry.setText(R.string.retry);
        // The captured requestCode and returnPackage are delivered as if an activity had returned
        // them; a null returnPackage still yields an Intent, just without extras.
        retry.setOnClickListener(v -> {
            hideLoading();
            Intent data = new Intent();
            if (returnPackage != null) {
                data.putExtras(returnPackage);
            }
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
        });
        panel.addView(retry);
        showCover(panel);
    }

    private ViewGroup root() {
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        // A <fragment> tag gives the fragment's root view its own id, so a root without the id counts.
        View root = view.getId() == layoutRootId ? view : view.findViewById(layoutRootId);
        // If neither the view nor any descendant has the id, the fragment's own root view is used;
        // a root that is not a ViewGroup yields null, and every show call then does nothing.
        root = root == null ? view : root;
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    private LinearLayout newPanel() {
        ViewGroup root = root();
        if (root == null) {
            return null;
        }
        LinearLayout panel = new LinearLayout(root.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        return panel;
    }

    private void addText(LinearLayout panel, String text) {
        TextView textView = new TextView(panel.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        panel.addView(textView);
    }

    private void showCover(View panel) {
        // Clears any earlier panel first; callers reach this only after newPanel has found a root
        // on the same view.
        hideLoading();
        ViewGroup root = root();
        for (int i = 0; i < root.getChildCount(); i++) {
            root.getChildAt(i).setVisibility(View.GONE);
        }
        root.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cover = panel;
    }
}

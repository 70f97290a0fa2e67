/*
 * The list of pay methods in the order password-free pay tries them. Each row but the first can
 * be moved up a place; every move tells the host the new order. The title bar's back icon goes to
 * the host's back, its close icon hands the current order to onListPageClose.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

public class PaySequenceFragment extends SdkFragment implements IPayDialogFragment {
    /**
     * The working order, filled from the arguments and reordered in place by moveUp; the host only
     * ever gets copies.
     */
    private ArrayList<DefaultPaySequence> sequence;
    private LinearLayout llSequence;

    /**
     * The host activity implements these callbacks. When it does not, host() returns null and each
     * call is skipped.
     */
    public interface OnPaySequenceAction {
        void onError(String msg);

        void onListPageClose(List<DefaultPaySequence> paySequence);

        void onPaySequenceChanged(List<DefaultPaySequence> newSequence);

        /**
         * Called on each view creation with the order as first shown, before any move.
         */
        void setInitSequence(List<DefaultPaySequence> paySequence);
    }

    public static PaySequenceFragment newInstance(List<DefaultPaySequence> paySequence, boolean showClose, boolean showBack) {
        PaySequenceFragment fragment = new PaySequenceFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList so it is Serializable whatever List the caller passes;
        // onCreateView reads it back.
        bundle.putSerializable("pay_sequence", new ArrayList<>(paySequence));
        bundle.putBoolean("show_close", showClose);
        bundle.putBoolean("show_back", showBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Looked up on each call, not cached. It is null when detached or when the activity lacks the
     * interface.
     */
    private OnPaySequenceAction host() {
        return getActivity() instanceof OnPaySequenceAction ? (OnPaySequenceAction) getActivity() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        sequence = args == null ? null : (ArrayList<DefaultPaySequence>) args.getSerializable("pay_sequence");
        // A missing or empty list reports an error to the host and returns no view; llSequence
        // stays unset, so showRows and moveUp never run.
        if (sequence == null || sequence.isEmpty()) {
            if (host() != null) {
                host().onError("扣款顺序为空");
            }
            return null;
        }
        View root = inflater.inflate(R.layout.epaysdk_frag_pay_sequence, null);
        FragmentTitleBar titleBar = root.findViewById(R.id.ftb);
        titleBar.setTitle("扣款顺序");
        // Both icons stay hidden when their flags are absent, since getBoolean then returns false.
        titleBar.setBackShow(args.getBoolean("show_back"));
        titleBar.setCloseShow(args.getBoolean("show_close"));
        titleBar.setBackListener(v -> ((SdkActivity) getActivity()).back(v));
        titleBar.setCloseListener(v -> {
            if (host() != null) {
                // Close hands over a copy of the current order, including every move made so far.
                host().onListPageClose(new ArrayList<>(sequence));
            }
        });
        llSequence = root.findViewById(R.id.ll_pay_sequence);
        if (host() != null) {
            host().setInitSequence(new ArrayList<>(sequence));
        }
        showRows();
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    private void showRows() {
        // Every row is removed and made again, so each button's captured index matches its current
        // position.
        llSequence.removeAllViews();
        for (int i = 0; i < sequence.size(); i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = new TextView(getActivity());
            // Positions are shown from 1: index 0 reads "1. " followed by the title.
            title.setText((i + 1) + ". " + sequence.get(i).title);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button up = new Button(getActivity());
            up.setText("上移");
            // The first row's button is disabled, so moveUp never gets index 0 and index - 1 stays
            // at zero or above.
            up.setEnabled(i > 0);
            up.setOnClickListener(v -> moveUp(index));
            row.addView(up);
            llSequence.addView(row);
        }
    }

    private void moveUp(int index) {
        // Removing the item and inserting it one place earlier swaps it with the row above: [A, B,
        // C] with index 2 gives [A, C, B].
        DefaultPaySequence item = sequence.remove(index);
        sequence.add(index - 1, item);
        // Rows are redrawn before the host is told, so the screen already shows the new order.
        showRows();
        if (host() != null) {
            host().onPaySequenceChanged(new ArrayList<>(sequence));
        }
    }
}

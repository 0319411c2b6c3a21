/*
 * Shows a confirm/cancel prompt whose text comes from the "content" argument and whose target
 * comes from the "params" argument, a JSON string with "aid" and "content" keys. Confirm opens
 * PostDetailActivity for article aid and then finishes the host activity; cancel only finishes the
 * host. If params cannot be parsed or lacks either key, the JSONException is printed and neither
 * button gets a listener.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.json.JSONException;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.LogUtil;

public class CommentViewDialogFragment extends Fragment {

    private static final String ARG_CONTENT = "content";
    private static final String ARG_PARAMS = "params";

    private String content;
    private String params;


    private TextView mHintTxt;
    private Button mConfirmBtn;
    private Button mCancelBtn;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CommentViewDialogFragment.
     */
    public static CommentViewDialogFragment newInstance(String content, String params) {
        CommentViewDialogFragment fragment = new CommentViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentViewDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString(ARG_CONTENT);
            params = getArguments().getString(ARG_PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(
                R.layout.fragment_comment_view_dialog, container, false);
        mHintTxt = (TextView) v.findViewById(R.id.hint_txt);
        mConfirmBtn = (Button) v.findViewById(R.id.confirm_btn);
        mCancelBtn = (Button) v.findViewById(R.id.cancel_btn);
        // The prompt text is set before parsing, so it shows even when params is malformed.
        mHintTxt.setText(content);
        try {
            // The listeners below are set only after both keys are read, so a parse failure leaves
            // the buttons with no action.
            JSONObject object = new JSONObject(params);
            final String aid = object.getString("aid");
            final String detail = object.getString("content");
            // The "content" value is only logged; the prompt text comes from the separate content
            // argument.
            LogUtil.d("zzf", getClass().getSimpleName() + " onCreateView aid = " + aid + " detail = " + detail);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    // aid arrives as a string and is parsed to a Long only on click; a value that
                    // is not a decimal number throws NumberFormatException at that point.
                    intent.putExtra("server_article_id", Long.valueOf(aid));
                    startActivity(intent);
                    // The host activity is finished right after the post detail screen is started,
                    // so going back from that screen does not return to this prompt.
                    getActivity().finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}

/*
 * Shows one message taken from the fragment arguments under the key "message" as a Serializable
 * Message: the subject in bold, the body rendered from HTML and the date reformatted. Any failure
 * while reading the arguments or filling the views is logged, and the inflated layout is returned
 * without those fields filled.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Message;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

/*
Displays the details of a single message.
 */
public class MyMessageDetailFragment extends Fragment {

    ArrayList<Message> messages = new ArrayList<Message>();
    public static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    public MyMessageDetailFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strMessageDetails));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_details, container, false);
        // Without arguments this is null, and the dereference on the next line throws into the
        // catch below.
        Bundle b = getArguments();
        try {
            Message message = (Message) b.getSerializable("message");
            TextView tvMessageSubject = (TextView) view.findViewById(R.id.messageSubject);
            TextView tvMessageDate = (TextView) view.findViewById(R.id.messageDate);
            TextView tvMessageContent = (TextView) view.findViewById(R.id.messageContent);

            tvMessageSubject.setText(message.getSubject());
            // Html.fromHtml renders the markup in the message body instead of showing the tags as
            // text.
            tvMessageContent.setText(Html.fromHtml(message.getMessage()));
            tvMessageSubject.setTypeface(Typeface.DEFAULT_BOLD);
            // The stored date in yyyy-MM-dd form is rewritten as day, short month name and year,
            // in the "dd, MMM yyyy" pattern.
            tvMessageDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", message.getMessageDate()));
        }catch(Exception ex){
            Log.e("MyMessageDetailFragment", "Unable to display message details", ex);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

}

/*
 * Shows a list of SearchResult rows, each with an icon and text, plus a delete button, inside a
 * titleless dialog. Callers set the items and the two listeners. The view wires the listeners and
 * an adapter over the shared items list. After the first layout pass, the dialog's width is set to
 * a fraction of the screen width. A short delayed task after show moves focus to the first row.
 */
package app.cdplayer;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import kr.co.obbelix.disclink.platinum.R;

import music.SearchResult;

import java.util.ArrayList;

/** 항목 선택 다이얼로그
 */
public class TrackListDialog extends androidx.fragment.app.DialogFragment {

    /**
     * The adapter reads this list directly on every getCount and getView, so it always reflects
     * whichever list setItems last assigned.
     */
    private ArrayList<SearchResult> items = new ArrayList<>();

    private ListView listView;
    private InfoListAdapter adapter;
    private Button deleteButton;
    private View.OnClickListener deleteListener;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * 화면 크기에 따라 자동으로   다이얼로그의 크기를 조정한다.
     */
    private void resizeToScreen() {
        // Returns without resizing when getActivity() is null, so the dialog keeps its current size.
        if (getActivity() == null) {
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // The decor view's current height is kept so that only the width changes. This runs after
        // the first layout, when that height has been measured.
        int height= requireDialog().getWindow().getDecorView().getHeight();

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float widthRatio = isLandscape ? 0.8f : 0.9f;

        Point size = new Point();
        display.getSize(size);

        // For example, a 1080 px wide portrait screen gives 1080 * 0.9 = 972 px, and a 1920 px
        // landscape screen gives 1920 * 0.8 = 1536 px.
        int dialogWidth = (int)(size.x * widthRatio);

        requireDialog().getWindow().setLayout(dialogWidth, height);
    }


    /**
     * 목록 항목 설정
     */
    public void setItems(ArrayList<SearchResult> items) {
        this.items = items;
        // Before onCreateView the adapter is null, and the new list is simply read once the
        // adapter exists.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 삭제 버튼 핸들러 리스너
     */
    public void setDeleteListener(View.OnClickListener listener) {
        // Read only in onCreateView, so set this before the view is created.
        this.deleteListener = listener;
    }

    /**
     * 목록 항목 선택 핸들러 리스너
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        // Like the delete listener, this only takes effect if set before onCreateView runs.
        this.itemClickListener = listener;
    }

    /**
     * 다이얼로그 뷰를 생성한다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_choose_gn_info, container, false);
        deleteButton = view.findViewById(R.id.btnGnDelete);
        // The listener is read once here, so a later setDeleteListener call does not reach the
        // button.
        deleteButton.setOnClickListener(deleteListener);

        listView = view.findViewById(R.id.dialog_listView_gn_info);
        // The listener is read only here, like the delete listener.
        listView.setOnItemClickListener(itemClickListener);
        adapter = new InfoListAdapter();
        listView.setAdapter(adapter);

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once; setLayout triggers
                // another layout pass, which would otherwise call back again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resizeToScreen();
            }
        });
        return view;
    }

    /**
     * 타이틀바를 제거한다.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature must be requested before content is added to the window, which is
        // why it is set here on the fresh dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // 리스트 뷰에 포커스를 지정한다.
        Handler handler = new Handler();
        // super.show commits the fragment asynchronously, so the view may not exist yet. The 100
        // ms delay gives onCreateView time to run, and the null check skips focusing if it still
        // hasn't.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listView != null){
                    listView.requestFocus();
                    listView.setSelection(0);
                }
            }
        }, 100);
    }

    /**
     * 리스트 뷰 데이터 바인딩 어댑터
     */
    class InfoListAdapter extends BaseAdapter {
        /**
         * 목록 항목의 개수를 구한다.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        /**
         * 목록 항목 뷰를 구성한다.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row is reused as is; only a missing one is inflated.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.item_row_choose_application, null);
            }

            SearchResult data = items.get(position);

            ImageView ivIcon = view.findViewById(R.id.imageApplication);
            TextView tvText = view.findViewById(R.id.tvApplicationName);

            ivIcon.setImageBitmap(data.icon);
            // The row text comes from SearchResult's toString.
            tvText.setText(data.toString());
            return view;
        }
    }
}

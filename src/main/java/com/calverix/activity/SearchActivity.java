/*
 * Searches service items by keyword and shows the paged results in a pull-to-refresh list. The
 * search button saves the trimmed text in str_search and loads page 1 behind a loading dialog.
 * Pull-to-refresh reloads page 1 without the dialog, and load-more asks for the page after
 * serviceItemPage.page until totalPages is reached. CategoryWSCallback closes the dialog, stops
 * the list animations, and either replaces the adapter's list on refresh or appends to it, keeping
 * the latest page in serviceItemPage. Tapping a row opens ServiceItemDetialActivity with that
 * item's id.
 */
package com.calverix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.calverix.adapter.SortsAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.ServiceItemRespPack;
import com.calverix.model.vo.PageVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.util.AppToast;
import com.calverix.view.ClearEditText;
import com.calverix.view.LoadingDialog;
import com.calverix.waterdroplistview.WaterDropListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {

    private SortsAdapter mAdapter; // 自定义适配器
    private Button btn_search;
    /**
     * Stays null until the first search, and onRefresh relies on that to skip refreshing.
     */
    private String str_search;// 搜索的文本
    private WaterDropListView listView;
    private ClearEditText et_search;
    private TextView tv_nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        listView = (WaterDropListView) findViewById(R.id.listview_search);
        et_search = (ClearEditText) findViewById(R.id.clear_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        tv_nothing = (TextView) findViewById(R.id.tv_search_nothing);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_search=et_search.getText().toString().trim();
                loadData(1, true, true, str_search);
            }
        });
        listView.setWaterDropListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read at position - 1: with 10 items, position 10 maps to index 9, and
                // position 11 shows the toast instead.
                if (mAdapter.mListInfo.size() < position) {
                    AppToast.makeToast(SearchActivity.this, "没有更多数据");
                } else {
                    ServiceItemVO service = mAdapter.mListInfo.get(position - 1);
                    Intent intent = new Intent(SearchActivity.this, ServiceItemDetialActivity.class);
                    Bundle mBundle = new Bundle();
                    // The item id is passed as a Serializable under "serviceItemId".
                    mBundle.putSerializable("serviceItemId", service.id);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Before any search there is nothing to reload, so only the refresh spinner is stopped.
        if (str_search == null) { // 还没有搜索过
            listView.stopRefresh();
            return;
        }
        loadData(1, true, false, str_search);
    }

    private PageVO<ServiceItemVO> serviceItemPage;

    @Override
    public void onLoadMore() {
        // With page 3 of 3 the list just stops loading, while page 2 of 3 requests page 3.
        if (serviceItemPage == null || serviceItemPage.page >= serviceItemPage.totalPages) {
            listView.stopLoadMore();
            AppToast.showLongText(SearchActivity.this, "没有更多数据");
        } else {
            loadData(serviceItemPage.page + 1, false, false, str_search);
        }
    }

    /**
     * refresh chooses between replacing and appending the results, and isSerach chooses whether a
     * loading dialog is shown.
     */
    private void loadData(int pageindex, boolean refresh, boolean isSerach, String str_search) {
        Dialog dialog = null;
        if (isSerach) {
            dialog = new LoadingDialog().createLoadingDialog(SearchActivity.this, "搜索中..");
            dialog.show();
        }
        try {
            // The keyword is URL-encoded as UTF-8 for the query string; only the parameter is
            // reassigned, so the field keeps the raw text.
            str_search=URLEncoder.encode(str_search,"utf8");
            WS.instance().getData("http://api.example/api/service_items/" + pageindex + "?key=" + str_search, ServiceItemRespPack.class, new CategoryWSCallback(refresh, dialog));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback is made per request, carrying that request's refresh flag and its dialog, which
     * may be null.
     */
    class CategoryWSCallback implements IWebServiceCallback<ServiceItemRespPack> {
        private boolean refresh;
        private Dialog dialog = null;

        public CategoryWSCallback(boolean refresh, Dialog dialog) {
            this.refresh = refresh;
            this.dialog = dialog;
        }

        @Override
        public void onResponse(ServiceItemRespPack resp) {
            if (dialog != null) {
                dialog.dismiss();
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            if (resp.status.code == 1) {
                // A null result list hides the list and shows the empty-state text instead.
                if (resp.items.currents != null) {
                    listView.setVisibility(View.VISIBLE);
                    tv_nothing.setVisibility(View.GONE);
                    serviceItemPage = resp.items;
                    if (refresh) {
                        if (mAdapter == null) {
                            mAdapter = new SortsAdapter(SearchActivity.this, resp.items.currents); // 初始化自定义适配器
                            listView.setAdapter(mAdapter); // ListView设置适配器
                        } else {
                            // A refresh reuses the existing adapter and swaps in the new list.
                            mAdapter.mListInfo = resp.items.currents;
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Appending needs mAdapter to exist; it does, because serviceItemPage,
                        // which onLoadMore requires, is set only in a response that also sets up
                        // the adapter.
                        mAdapter.mListInfo.addAll(resp.items.currents);
                        mAdapter.notifyDataSetChanged();
                        // Load-more is switched back on while the server reports further pages.
                        if (serviceItemPage.hasNext) {
                            listView.setPullLoadEnable(true);
                            listView.setSelection(listView.getCheckedItemPosition());
                        }
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    tv_nothing.setVisibility(View.VISIBLE);
                }
            } else {
                AppToast.makeToast(SearchActivity.this, resp.status.message);
            }

        }

        @Override
        public void onErrorResponse(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            // A network error hides the list but leaves the empty-state text unchanged.
            listView.setVisibility(View.GONE);
        }
    }

}

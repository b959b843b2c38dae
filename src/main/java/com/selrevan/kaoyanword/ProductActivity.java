/*
 * Shows the products the backend returns and opens a product's link when its row is tapped.
 * onCreate binds the views and the click handler first, and only then starts the request. The
 * Retrofit callback hides the progress bar whether the call succeeds or fails. When the body is
 * usable, it installs a ProductAdapter over product_list. The adapter reads its colors and row
 * background from ThemeManager each time a row is bound, and ImageLoader fills each icon from its
 * URL.
 */
package com.selrevan.kaoyanword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrevan.kaoyanword.model.ProductItem;
import com.selrevan.kaoyanword.model.ProductItemWarp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AnswerFeedback;
import unnamed.DetailApi;
import unnamed.EventTracker;
import unnamed.ThemeManager;

/**
 * csjword://product: the products the backend lists; a tap opens the product's link.
 */
public class ProductActivity extends BaseActivity {

    /**
     * Null until bindViews runs; the Retrofit callback writes to this view and to progressBar, so
     * bindViews has to come before loadProducts.
     */
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_lay);
        // The list and progress bar are looked up here because the network callback in
        // loadProducts uses both fields.
        bindViews();
        initToolbar();
        setTitleText("我们的产品");
        loadProducts();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // Repaints only the root background with item_color after BaseActivity's own theming; rows
        // take their colors in getView.
        findViewById(R.id.product_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (ListView) findViewById(R.id.product_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the ProductItem held by ProductAdapter; the listener exists before
                // any adapter, but rows (and so clicks) appear only after a response sets one.
                ProductItem item = (ProductItem) parent.getItemAtPosition(position);
                AnswerFeedback.openUrl(ProductActivity.this, item.getUrl());
            }
        });
    }

    private void loadProducts() {
        // Each load builds its own Retrofit client; GsonConverterFactory turns the JSON body into
        // a ProductItemWarp.
        DetailApi detailApi = new Retrofit.Builder().baseUrl("http://app.wordapp.example/").addConverterFactory(GsonConverterFactory.create()).build().create(DetailApi.class);
        detailApi.getProducts().enqueue(new retrofit2.Callback<ProductItemWarp>() {
            @Override
            public void onResponse(Call<ProductItemWarp> call, Response<ProductItemWarp> response) {
                // Hidden in both callbacks so the spinner never outlives the request.
                progressBar.setVisibility(View.GONE);
                ProductItemWarp warp = response.body();
                // Retrofit gives a null body for a non-2xx answer; that case, or a body without
                // product_list, leaves the list empty and shows no message.
                if (warp != null && warp.getProduct_list() != null) {
                    listView.setAdapter(new ProductAdapter(warp.getProduct_list()));
                }
            }

            @Override
            public void onFailure(Call<ProductItemWarp> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A network or conversion failure is only reported to EventTracker; the user sees
                // an empty screen with the spinner gone.
                EventTracker.reportError(ProductActivity.this, t);
            }
        });
    }

    private class ProductAdapter extends ArrayAdapter<ProductItem> {

        ProductAdapter(ArrayList<ProductItem> items) {
            // Resource id 0 is never used, because getView inflates product_item itself instead of
            // relying on ArrayAdapter's default row.
            super(ProductActivity.this, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused; every text, color, background and image below is set again
            // so nothing from the previous product stays.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.product_item, parent, false);
            }
            ProductItem item = getItem(position);
            TextView nameView = (TextView) row.findViewById(R.id.product_name);
            TextView descView = (TextView) row.findViewById(R.id.product_desc);
            nameView.setText(item.getName());
            descView.setText(item.getDesc());
            // The color is read per bind, so rows bound after a theme change get the new color.
            int textColor = ThemeManager.getInstance().getColor(getContext(), R.color.common_text_color);
            nameView.setTextColor(textColor);
            descView.setTextColor(textColor);
            row.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
            // The icon URL is handed to ImageLoader, which must already be initialised
            // (WordApplication does it) and loads the image into this row's ImageView.
            ImageLoader.getInstance().displayImage(item.getIcon(), (ImageView) row.findViewById(R.id.product_icon));
            return row;
        }
    }
}

/*
 * Shows products and services as cards, each with a title and a detail body. A body containing an
 * html tag is rendered in the row's WebView, and anything else as plain text in a TextView. Only
 * one of the two is visible at a time. addProductsNServices swaps in the caller's list and redraws
 * all rows.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.ProductDetail;

import java.util.ArrayList;

public class ProductNservicesAdapter extends RecyclerView.Adapter<ProductNservicesAdapter.ProductNservicesViewHolder> {

    private ArrayList<ProductNService> mDataArray = new ArrayList<>();
    private ArrayList<ProductDetail> mProductArray = new ArrayList<>();

    private Context context;

    public ProductNservicesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void addProductsNServices(ArrayList<ProductNService> productNServiceArrayList) {
        mDataArray = productNServiceArrayList;
        notifyDataSetChanged();
    }

    @Override
    public ProductNservicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_service, parent, false);

        return new ProductNservicesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductNservicesViewHolder holder, int position) {
        ProductNService serviceDetail = mDataArray.get(position);

        holder.cardTitle.setText(serviceDetail.getProductName());
        String productDetail = serviceDetail.getProductDetail();
        // The check ignores case, so <HTML> also counts, and the detail must not be null since
        // toLowerCase is called on it. Both branches set both visibilities because a recycled row
        // may still be in the other mode.
        if (productDetail.toLowerCase().contains("<html>")) {
            holder.cardDetail.setVisibility(View.GONE);
            holder.webView.setVisibility(View.VISIBLE);
            // Relative links and images in the HTML resolve against the products folder in the
            // app's assets; the text is read as UTF-8 HTML and no history URL is set.
            holder.webView.loadDataWithBaseURL("file:///android_asset/products/", productDetail, "text/html", "utf-8", null);

        } else {
            holder.webView.setVisibility(View.GONE);
            holder.cardDetail.setVisibility(View.VISIBLE);
            holder.cardDetail.setText(productDetail);
        }
    }

    @Override
    public int getItemCount() {
        return mDataArray.size();
    }


    protected class ProductNservicesViewHolder extends RecyclerView.ViewHolder {
        TextView cardTitle, cardDetail;
        CardView cardProductNService;
        WebView webView;


        public ProductNservicesViewHolder(View itemView) {
            super(itemView);

            cardTitle = itemView.findViewById(R.id.cardTitle);
            cardDetail = itemView.findViewById(R.id.cardDetail);
            cardProductNService = itemView.findViewById(R.id.cardProductNService);
            webView = itemView.findViewById(R.id.webview);

        }
    }
}

/*
 * Shows purchasable products as selectable cards and keeps at most one of them checked. Tapping a
 * card clears every product's checked flag, checks the tapped product, records it as
 * selectedProduct and redraws all cards. Each card's background, text colors and badge follow the
 * product's own checked flag, while its text comes from the product's feature list and its price.
 * Callers read the choice back through getSelectedProduct.
 */
package com.yd.pdwrj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.net.net.Linq;
import com.yd.pdwrj.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnProductListener {

    }

    /**
     * Returns the product last tapped or last passed to setSelectedProduct, and null until either
     * happens.
     */
    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    private Context context;
    private List<ProductVO> products;

    /**
     * Kept apart from the products' checked flags: a tap updates both, but setSelectedProduct
     * changes only this field and does not redraw.
     */
    private ProductVO selectedProduct;

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return products == null ? 0 : products.size();
    }

    public ProductAdapter setSelectedProduct(ProductVO selectedProduct) {
        this.selectedProduct = selectedProduct;
        return this;
    }

    public ProductAdapter setProducts(List<ProductVO> products) {
        this.products = products;
        notifyDataSetChanged();
        return this;
    }

    public ProductAdapter(@NonNull Context context, @NonNull OnProductListener listener) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProductVO product = products.get(position);
        // Every visual state here comes from isChecked, not from a comparison with
        // selectedProduct. Each state is set on every bind because holders are recycled.
        viewHolder.rootView.setBackgroundResource(product.isChecked() ? R.drawable.item_pay_selected : R.drawable.item_pay_default);
        // The money and unit texts use one color when checked and another otherwise.
        viewHolder.moneyView.setTextColor(product.isChecked() ? Color.parseColor("#FF9900") : Color.parseColor("#33AFCD"));
        viewHolder.unitView.setTextColor(product.isChecked() ? Color.parseColor("#FF9900") : Color.parseColor("#33AFCD"));
        viewHolder.hotBadge.setVisibility(product.isChecked() ? View.VISIBLE : View.GONE);
        viewHolder.timeView.setBackgroundResource(product.isChecked() ? R.drawable.oval_pay_item_mark : R.drawable.oval_pay_item_mark_details);
        viewHolder.timeView.setText(describeFeatures(product));
        // stripTrailingZeros drops trailing zeros, e.g. a price of 19.90 shows as 19.9 and 30.00 as 30.
        String price = product.getPrice().stripTrailingZeros().toPlainString();
        viewHolder.moneyView.setText(price);
    }


    /**
     * Builds one line per feature and joins the lines with newlines. A count-limited feature adds
     * its amount description with a count suffix, and a time-limited one adds the expire length
     * and unit description. A feature with both limits gets both pieces on one line, and one with
     * neither gets the permanent-membership label. For example, a feature with amountDesc "10" and
     * no time limit gives "10次".
     */
    private String describeFeatures(ProductVO product) {
        return Linq.of(product.getProductFeatures()).map(feature -> {
            StringBuilder builder = new StringBuilder();
            if (feature.isLimitAmount()) {
                builder.append(feature.getAmountDesc() + "次");
            }
            if (feature.isLimitExpireTime()) {
                builder.append(feature.getExpireLength() + feature.getExpireUnit().getDesc());
            }
            if (!feature.isLimitAmount() && !feature.isLimitExpireTime()) {
                builder.append("永久会员");
            }
            return builder.toString();
        }).join("\n");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Called before a new selection so that only the tapped product stays checked; a null list is
     * skipped.
     */
    private void clearChecked() {
        if (products != null) {
            for (ProductVO product : products) {
                product.setChecked(false);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View rootView;
        private View hotBadge;
        private TextView timeView;
        private TextView moneyView;
        private TextView unitView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.itemRoot);
            hotBadge = itemView.findViewById(R.id.hot);
            timeView = itemView.findViewById(R.id.tvTime);
            moneyView = itemView.findViewById(R.id.tvMoney);
            unitView = itemView.findViewById(R.id.tvUnit);
            // Attaches this holder as the click handler only when the item view has none yet.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // While a redraw is pending the holder has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Clearing every flag first means that after the tap exactly one product in the list
            // is checked.
            clearChecked();
            selectedProduct = products.get(getAdapterPosition());
            selectedProduct.setChecked(true);
            // A full redraw is needed so that the previously checked card also returns to its
            // default look.
            notifyDataSetChanged();
        }
    }
}

/*
 * Shows the products stored in the local SQLite cart, lets the user remove them or view them in a
 * slider, and leads to payment. The product array is loaded once from SqliteDB and kept in a
 * field. A removal updates both that array and the database, then rebuilds the list and the
 * payment button. onResume also rebuilds both from the in-memory array, without reading the
 * database again.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.adapters.CartAdapter;
import com.dravitro.ilank.marathon_israel.interfaces.CartAdapterInterface;
import com.dravitro.ilank.marathon_israel.models.Product;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;
import com.dravitro.ilank.marathon_israel.repositories.SqliteDB;

public class CartActivity extends BaseActivity implements CartAdapterInterface {
    RecyclerView recyclerView;
    private Product[] products;
    Button goToPaymentBtn;
    Button addImageBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        goToPaymentBtn = findViewById(R.id.goToPaymentBtn);
        addImageBtn = findViewById(R.id.addImageBtn);


        String topTitleStr = "Shopping Cart";
        if (SharedPreferencesManager.isHebrew()) {
            topTitleStr = "עגלת קניות";
        }
        topTitle.setText(topTitleStr);
        // Payment opens as a new screen with the cart left on the back stack.
        goToPaymentBtn.setOnClickListener(view -> {
            Intent intent = new Intent(CartActivity.this, PaymentActivity.class);
            startActivity(intent);
        });

        // Returns to the previous screen.
        addImageBtn.setOnClickListener(view -> {
            onBackPressed();
        });

        // Read only here, so database changes made while this screen is in the background are not
        // shown on resume.
        products = SqliteDB.getInstance().getAllProducts();

        //set the Layout Manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //set the row divider
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
        setGoToPaymentUI();
    }

    private void setGoToPaymentUI() {
        // Every product costs a fixed 15, so a cart of three products shows a total of 45 ₪.
        int itemCost = 15;
        int total = products.length * itemCost;
        String text = "המשך לתשלום " + total + " ₪";
        goToPaymentBtn.setText(text);

        // The payment button is hidden while the cart is empty.
        goToPaymentBtn.setVisibility(products.length > 0 ? View.VISIBLE : View.GONE);
    }

    private void setAdapter() {
        if (products == null) {
            return;
        }

        //attach the adapter to the recylerview to populate items
        CartAdapter adapter = new CartAdapter(products, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void cellClicked(int position) {
        Intent intent = new Intent(this, SliderActivity.class);
        // The slider receives the whole cart and the tapped index, with canBuy set to false.
        intent.putExtra("sliderableItems", products);
        intent.putExtra("startPosition", position);
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void trashClicked(int position) {
        // Copies every entry except the removed one into an array one element shorter. For
        // example, removing position 1 from A, B, C leaves A, C.
        Product newArray[] = new Product[products.length - 1];
        int index = 0;
        Product toDelete = products[position];
        for (int i = 0; i < products.length; i++) {
            if (i != position) {
                newArray[index] = products[i];
                index++;
            }
        }
        
        products = newArray;
        // The database row is deleted by product code after the in-memory array has been replaced.
        SqliteDB.getInstance().deleteProduct(toDelete.code);
        setAdapter();
        setGoToPaymentUI();
    }
}

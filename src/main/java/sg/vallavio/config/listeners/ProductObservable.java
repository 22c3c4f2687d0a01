/*
 * Reads the product rows into Product items, using loader id 1.
 */
package sg.vallavio.config.listeners;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.product.Product;

public class ProductObservable extends ConfigObservable<Product> {

    public ProductObservable(String contentProviderAuthority) {
        // The type must equal the path segment used when the rows were inserted, or the query
        // finds none.
        super(contentProviderAuthority, "product", 1);
    }

    @Override
    protected Product fromJson(JSONObject json) throws JSONException {
        return new Product(json);
    }
}

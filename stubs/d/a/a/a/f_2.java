// Stand-in for Play Billing's BillingFlowParams (not served), under the names the app calls:
// f_2.b() the builder, whose b(skuDetails) sets the product and a() builds.
package d.a.a.a;

import com.android.billingclient.api.SkuDetails;

public class f_2 {

    public static a b() {
        return new a();
    }

    public static class a {
        private final f_2 params = new f_2();

        public a b(SkuDetails skuDetails) {
            return this;
        }

        public f_2 a() {
            return params;
        }
    }
}

// Stand-in for Play Billing's BillingClientStateListener (not served), under the names the app calls:
// a(result) setup finished, b() service disconnected.
package d.a.a.a;

public interface e_2 {
    void a(g_2 billingResult);

    void b();
}

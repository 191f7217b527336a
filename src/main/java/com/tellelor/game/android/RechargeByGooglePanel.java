/*
 * Sells recharge packages through the Google Play store and reports each completed purchase to the
 * game server. createUI installs the purchase manager with one consumable offer per package code
 * and builds the package list only after store information arrives. Purchases go into a static
 * FIFO queue; one at a time is moved into awaitingTransaction and sent as RECHARGE_BY_GOOGLE over
 * the current web socket, and the reply clears it and sends the next. The queue and the awaiting
 * entry are mirrored in Preferences, so init must run at startup to reload them, and all changes
 * to them synchronize on pendingTransactions.
 */
package com.tellelor.game.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.AbstractPackageRechargePanel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RechargeByGooglePanel extends AbstractPackageRechargePanel {
    /**
     * Store information keyed by package code, filled in createUI's callback before the list is
     * built, so formatItemTitle can read it; codes the store did not return are simply absent.
     */
    private Map<String, Information> productInfoByCode;

    /**
     * One store purchase kept as the identifier, request id and transaction data strings the store
     * reported, which is also how it is persisted.
     */
    public static class PendingTransaction {
        public String id, requestId, data;

        public PendingTransaction(String id, String requestId, String data) {
            this.id = id;
            this.requestId = requestId;
            this.data = data;
        }
    }

    /**
     * Queue of purchases not yet sent, oldest first; it is saved under indexed keys id.N,
     * requestId.N and data.N, and its monitor is the lock for all the static state here.
     */
    public static final LinkedList<PendingTransaction> pendingTransactions = new LinkedList<>();
    /**
     * Purchase sent to the server whose reply has not come yet; popPendingTransaction keeps
     * returning it until completeAwaitingTransactions clears it, and it is persisted so an
     * unanswered send survives a restart.
     */
    public static PendingTransaction awaitingTransaction;

    public RechargeByGooglePanel() {
        String guide = GU.getString("GUIDE.GOOGLE_RECHARGE");
        // The guide label and the side padding are added only when the guide text exists and is
        // not empty.
        if (guide != null && !guide.isEmpty()) {
            VisLabel lblGuide = new VisLabel(guide);
            lblGuide.setWrap(true);
            add(lblGuide).fillX().row();
            padLeft(24).padRight(24);
        }
    }

    @Override
    protected void fillPackageItem(InboundMessage im, PackageItem item) throws IOException {
        item.code = im.readAscii();
        item.money = im.readInt();
        item.baseAmount = im.readInt();
        int promotion = im.readInt();
        item.promotion = (float) promotion / item.baseAmount;
        item.realAmount = item.baseAmount + promotion;
    }

    @Override
    public String getString(String key) {
        return GU.getString("RECHARGE_BY_GOOGLE." + key);
    }

    @Override
    public void submit(PackageItem item) {
        // Only starts the purchase; the outcome arrives later through the observer registered in
        // initPurchaseManager, which queues it in handlePurchase.
        Gdx.app.log("IAP", " - purchasing: " + item.code + ".");
        ((AndroidApp) GU.getApp()).purchaseManager.purchase(item.code);
    }

    @Override
    protected void createUI(List<PackageItem> items) {
        // The parent UI is built only from the install callback, so if there is no purchase
        // manager or installing fails, no package list is created; the build itself is handed to
        // GU.postRunnable instead of running inside the store callback.
        initPurchaseManager(items, productInfoByCode -> {
            this.productInfoByCode = productInfoByCode;
            GU.postRunnable(() -> RechargeByGooglePanel.super.createUI(items));
        });
    }

    @Override
    protected String formatItemTitle(PackageItem item) {
        String tpl = getString("PACKAGE_NAME_TPL");
        Information info = productInfoByCode.get(item.code);
        // Uses the store's localized price when the store returned one for this code, swapping one
        // character as the two escapes give; otherwise formats the server's money value.
        String money = info == null || info.getLocalPricing() == null ? StringUtil.format(item.money, "#,###.##")
                : StringUtil.replaceAll(info.getLocalPricing(), "\u20ab", "\u0111");
        return tpl.replace("$money$", money);
    }

    /**
     * Each call disposes any installed manager and installs it again with offers for the given
     * items only; the true argument asks gdx-pay to fetch product information during install,
     * which handleInstall then reads.
     */
    private static void initPurchaseManager(List<PackageItem> items, ArgCallback<Map<String, Information>> callback) {
        PurchaseManager purchaseManager = ((AndroidApp) GU.getApp()).purchaseManager;
        if (purchaseManager == null) {
            return;
        }
        if (purchaseManager.installed()) {
            purchaseManager.dispose();
        }
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        config.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");
        for (PackageItem item : items) {
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(item.code));
        }

        // Hidden again in both handleInstall and handleInstallError.
        GU.showProgressBar(30);
        purchaseManager.install(new PurchaseObserver() {
            @Override
            public void handleInstall() {
                GU.hideProgressBar();
                Gdx.app.log("IAP", " - purchase manager installed: " + purchaseManager.storeName() + ".");

                Gdx.app.log("IAP", " - do a restore to check inventory");
                // The restore result is only logged by handleRestore; restored purchases are not
                // queued.
                purchaseManager.purchaseRestore();

                Map<String, Information> productInfoByCode = new HashMap<>();
                for (PackageItem item : items) {
                    Information information = purchaseManager.getInformation(item.code);
                    if (information != null) {
                        productInfoByCode.put(item.code, information);
                        Gdx.app.log("IAP", " - Item " + item.code + ": " + information.getLocalName() + ", "
                                + information.getLocalDescription() + ", " + information.getLocalPricing());
                    }
                }
                // Callback failures are reported here so they do not escape into the store
                // library's observer.
                try {
                    callback.call(productInfoByCode);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }

            @Override
            public void handleInstallError(Throwable e) {
                GU.hideProgressBar();
                Gdx.app.log("IAP", " - error installing purchase manager: " + e);
                GU.handleException(e);
            }

            @Override
            public void handleRestore(Transaction[] transactions) {
                Gdx.app.log("IAP", " - totally " + transactions.length + " purchased products");
                for (Transaction transaction : transactions) {
                    Gdx.app.log("IAP", "   . " + transaction.getIdentifier());
                }
            }

            @Override
            public void handleRestoreError(Throwable e) {
                Gdx.app.log("IAP", " - error during purchase manager restore: " + e);
                GU.handleException(e);
            }

            @Override
            public void handlePurchaseCanceled() {
                Gdx.app.log("IAP", " - purchase cancelled.");
            }

            @Override
            public void handlePurchaseError(Throwable e) {
                Gdx.app.log("IAP", " - error purchasing: " + e);
                e.printStackTrace();
                GU.alert("Purchase failed", 0);
                GU.getApp().logExceptionToServer(e);
            }

            @Override
            public void handlePurchase(Transaction transaction) {
                // The purchase is queued and written to Preferences before any send, so it is kept
                // if the app stops before the server confirms it.
                addPendingTransaction(transaction.getIdentifier(), transaction.getRequestId(), transaction.getTransactionData());
            }
        }, config, true);
    }

    /**
     * Must run before purchases are processed: reloads the awaiting entry and the queue saved by
     * the persist methods, then tries to send.
     */
    public static void init() {
        synchronized (pendingTransactions) {
            Preferences prefs = Gdx.app.getPreferences("iap.awaitingTransaction");
            String id = prefs.getString("id", "");
            String requestId = prefs.getString("requestId", "");
            String data = prefs.getString("data", "");
            // persistAwaitingTransactions writes empty strings when nothing is awaiting, so an
            // empty id means there is none.
            if (id != null && !id.isEmpty()) {
                awaitingTransaction = new PendingTransaction(id, requestId, data);
            }

            prefs = Gdx.app.getPreferences("iap.pendingTransactions");
            // The stored queue mirrors the one in memory, which is read again, not added to.
            pendingTransactions.clear();
            int i = 0;
            while (true) {
                id = prefs.getString("id." + i, "");
                requestId = prefs.getString("requestId." + i, "");
                data = prefs.getString("data." + i, "");
                // Reading stops at the first index whose id is empty, which is how
                // persistPendingTransactions marks the end of the queue.
                if (id == null || id.isEmpty()) {
                    break;
                }
                pendingTransactions.add(new PendingTransaction(id, requestId, data));
                i++;
            }
        }
        processPendingTransaction();
    }

    private static void persistAwaitingTransactions() {
        Preferences prefs = Gdx.app.getPreferences("iap.awaitingTransaction");
        prefs.putString("id", awaitingTransaction == null ? "" : awaitingTransaction.id);
        prefs.putString("requestId", awaitingTransaction == null ? "" : awaitingTransaction.requestId);
        prefs.putString("data", awaitingTransaction == null ? "" : awaitingTransaction.data);
        prefs.flush();
    }

    /**
     * Called with the pendingTransactions lock held. Entries are renumbered from 0 in queue order;
     * e.g. if three were stored and one remains, id.0 gets it while id.1 and id.2 become empty, so
     * init stops after one.
     */
    private static void persistPendingTransactions() {
        Preferences prefs = Gdx.app.getPreferences("iap.pendingTransactions");
        Map<String, Object> map = new HashMap<>();
        // blank out previously stored entries so stale indices are cleared
        for (String key : prefs.get().keySet()) {
            map.put(key, "");
        }
        int i = 0;
        for (PendingTransaction pt : pendingTransactions) {
            map.put("id." + i, pt.id);
            map.put("requestId." + i, pt.requestId);
            map.put("data." + i, pt.data);
            i++;
        }
        prefs.put(map);
        prefs.flush();
    }

    /**
     * Queues and persists under the lock, then tries to send outside it.
     */
    public static void addPendingTransaction(String id, String requestId, String data) {
        PendingTransaction pendingTransaction = new PendingTransaction(id, requestId, data);
        synchronized (pendingTransactions) {
            pendingTransactions.add(pendingTransaction);
            persistPendingTransactions();
        }
        processPendingTransaction();
    }

    /**
     * Returns the still-unanswered entry instead of taking a new one, so sends stay strictly one
     * at a time. The awaiting entry is saved before the queue, so a stop between the two writes
     * leaves the purchase stored in both places rather than in neither.
     */
    public static PendingTransaction popPendingTransaction() {
        synchronized (pendingTransactions) {
            if (awaitingTransaction != null) {
                return awaitingTransaction;
            }
            if (pendingTransactions.isEmpty()) {
                return null;
            }
            awaitingTransaction = pendingTransactions.pop();
            persistAwaitingTransactions();
            persistPendingTransactions();
            return awaitingTransaction;
        }
    }

    public static void completeAwaitingTransactions() {
        synchronized (pendingTransactions) {
            awaitingTransaction = null;
            persistAwaitingTransactions();
        }
    }

    // connection on which a transaction is currently being submitted
    private static AbstractWebSocketClient processingWS = null;

    /**
     * Sends nothing without a connection, or while a send is already in flight on this same
     * connection; after a reconnect the connection object differs, so the awaiting entry is sent
     * again.
     */
    public static void processPendingTransaction() {
        if (GU.getApp().ws == null) {
            return;
        }
        if (processingWS == GU.getApp().ws) {
            return;
        }
        PendingTransaction pt = popPendingTransaction();
        if (pt == null) {
            return;
        }
        processingWS = GU.getApp().ws;
        try {
            Gdx.app.log("IAP", " - purchased: " + pt.id + ", requestId=" + pt.requestId + ", data=" + pt.data);
            OutboundMessage om = new OutboundMessage("RECHARGE_BY_GOOGLE");
            // Only the id and request id are sent after this fixed string; the transaction data is
            // logged but not written.
            om.writeAscii("net.vh2017");
            om.writeAscii(pt.id);
            om.writeAscii(pt.requestId);
            // Not marked noDuplicate: the next queued purchase is sent as soon as this reply comes,
            // maybe within the 200 ms in which a duplicate is dropped.
            GU.send(om, (is, success, errorCode) -> {
                // Cleared first so that the call to processPendingTransaction below is not stopped
                // by the in-flight guard.
                processingWS = null;
                // The awaiting entry is cleared whether or not the server reported success, so a
                // rejected purchase is not resent.
                completeAwaitingTransactions();
                if (success) {
                    // The credited amount is read only on success and shown in the success
                    // message.
                    long amount = is.readLong();
                    GU.alert(StringUtil.replaceAll(GU.getString("RECHARGE_BY_GOOGLE.SUCCESS"),
                            "$VALUE$", StringUtil.format(amount, "#,###")), 0);
                }
                processPendingTransaction();
                return success;
            }, false, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override public String getChannelCode() {
        return "GOOGLE";
    }

    @Override public String getDataCommandCode() {
        return "GET_GOOGLE_RECHARGE_DATA";
    }
}

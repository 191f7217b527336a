/*
 * Holds a player's profile, chip and star balances with their held amounts, mode and table
 * choices, and a cache of promotion rate records. Setters for values shown on screen store the new
 * value first and then call an abstract update hook, so a subclass can refresh its display by
 * reading the getters. Promotion records are fetched from the server's list_promotion.jsp and
 * parsed from Dic text, and a reload is requested only once the fifteen-minute reload time has
 * passed. Every read and write of the record list synchronizes on the list itself. Rate lookups
 * keep the highest rate among records active now that also accept the given method and, in one
 * overload, the amount.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class CPlayer implements Disposable {
	/**
	 * Static, so one value is shared by every CPlayer instance; setTargetUrl writes it.
	 */
	public static String targetUrl;

	private byte currentMode = 0;
	private byte targetMode = 0;

	private long id;
	private String nickName = "";
	private String fullName;
	/**
	 * 玩家是否男性
	 */
	private boolean male = false;
	private String avatar;
	private long chipBalance = 0;
	private long starBalance = 0;
	private long chipHoldBalance = 0;
	private long starHoldBalance = 0;
	private int mailUnreadCount = 0;

	/**
	 * 玩家选择使用的计价方式
	 */
	private int currency = 0;

	private double entranceRate = 1.0;

	private boolean verified = false;

	private boolean shouldShowLuckyWheel = false;

	private int tableType = 0;
	private byte tableBetAmtId = 0;

	/**
	 * 赔率优惠记录
	 */
	public final List<PromotionRecord> promotionRecords = new LinkedList<PromotionRecord>();

	/**
	 * Starts at 0, so the first updatePromotion always triggers a load; afterwards it holds the
	 * time in milliseconds after which the records count as stale.
	 */
	public long promotionNextReloadTime;

	/**
	 * 更新赔率优惠记录
	 */
	public void updatePromotion() {
		// The staleness check and any reload run inside the task given to GU.submit; this method
		// itself never touches the list.
		GU.submit(() -> {
			synchronized (promotionRecords) {
				// Checking and loading under the same lock means a second task waiting on the lock
				// sees the reload time already moved forward and does not request the list again.
				if (promotionNextReloadTime < System.currentTimeMillis()) {
					loadPromotion();
				}
			}

		});
	}

	private void loadPromotion() {
		try {
			String url = GU.getServerHttpURL() + "/list_promotion.jsp";
			// The callback clears and refills the list while holding the promotionRecords lock.
			GU.loadUrl(url, response -> {
				Dic dic = new Dic(new StringReader(response));
				synchronized (promotionRecords) {
				// Clearing and refilling inside one lock means promotionAvailable and
				// getPromotionRate see either the old records or the complete new set, never a
				// half-filled list.
				promotionRecords.clear();
				for (DicNode node : dic.getChildList()) {
					PromotionRecord promotionRecord = new PromotionRecord();
					// Each child node gives one record; start, end, min and max are parsed as long
					// and rate as short, so a value that does not parse throws
					// NumberFormatException.
					promotionRecord.startDate = Long.parseLong(node.getString("start"));
					promotionRecord.endDate = Long.parseLong(node.getString("end"));
					promotionRecord.method = node.getString("method");
					promotionRecord.rate = Short.parseShort(node.getString("rate"));
					promotionRecord.minAmt = Long.parseLong(node.getString("min"));
					promotionRecord.maxAmt = Long.parseLong(node.getString("max"));
					promotionRecords.add(promotionRecord);
				}
				}
			});
			// 15 * 60 * 1000 = 900,000 ms, fifteen minutes; set when the request is issued rather
			// than when the response arrives, and skipped when building the URL or calling loadUrl
			// throws, so the next update tries again.
			promotionNextReloadTime = System.currentTimeMillis() + (15 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True as soon as any record's time window contains now, whatever its method or amount limits;
	 * it does not trigger a reload.
	 */
	public boolean promotionAvailable() {
		long now = System.currentTimeMillis();
		synchronized (promotionRecords) {
			for (PromotionRecord i : promotionRecords) {
				if (i.timeInRange(now)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts at 0 and keeps the largest rate of the records active now that accept the method, so
	 * with no match the result is 0; for example, active accepted records with rates 5 and 10 give
	 * 10.
	 */
	public short getPromotionRate(String method) {
		long now = System.currentTimeMillis();
		short rate = 0;
		synchronized (promotionRecords) {
			for (PromotionRecord i : promotionRecords) {
				if (!i.timeInRange(now)) {
					continue;
				}
				if (!i.methodAcceptable(method)) {
					continue;
				}
				if (rate < i.rate) {
					rate = i.rate;
				}
			}
		}
		return rate;
	}

	/**
	 * updatePromotion may ask for a reload first; the scan below uses whatever records are in the
	 * list when it takes the lock, and additionally drops records whose amount range rejects the
	 * given amount.
	 */
	public short getPromotionRate(String method, long amount) {
		updatePromotion();
		long now = System.currentTimeMillis();
		short rate = 0;
		synchronized (promotionRecords) {
			for (PromotionRecord i : promotionRecords) {
				if (!i.timeInRange(now)) {
					continue;
				}
				if (!i.methodAcceptable(method)) {
					continue;
				}
				if (!i.amountInRange(amount)) {
					continue;
				}
				if (rate < i.rate) {
					rate = i.rate;
				}
			}
		}
		return rate;
	}

	protected abstract void updateNickName();

	protected abstract void updateFullName();

	protected abstract void updateAvatar();

	protected abstract void updateChipBalance();

	protected abstract void updateStarBalance();

	protected abstract void updateChipHoldBalance();

	protected abstract void updateStarHoldBalance();

	protected abstract void updateMailUnreadCount();

	/**
	 * Each of these setters assigns the field before calling its hook, because the hooks read the
	 * value back through the getters.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
		updateNickName();
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
		updateFullName();
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
		updateAvatar();
	}

	public void setChipBalance(long balance) {
		this.chipBalance = balance;
		updateChipBalance();
	}

	public void setStarBalance(long balance) {
		this.starBalance = balance;
		updateStarBalance();
	}

	public void setChipHoldBalance(long chipHoldBalance) {
		this.chipHoldBalance = chipHoldBalance;
		updateChipHoldBalance();
	}

	public void setStarHoldBalance(long starHoldBalance) {
		this.starHoldBalance = starHoldBalance;
		updateStarHoldBalance();
	}

	public void setMailUnreadCount(int mailUnreadCount) {
		this.mailUnreadCount = mailUnreadCount;
		updateMailUnreadCount();
	}

	/**
	 * Currency 0 selects chips and any other value selects stars; with chipBalance 1000 and
	 * chipHoldBalance 300 this returns 700 under currency 0.
	 */
	public long getCurrencyAvailableBalance() {
		return getCurrency() == 0 ? getChipAvailableBalance() : getStarAvailableBalance();
	}

	public long getCurrencyBalance() {
		return getCurrency() == 0 ? getChipBalance() : getStarBalance();
	}

	public static void setTargetUrl(String targetUrl) {
		CPlayer.targetUrl = targetUrl;
	}

	public String getAvatar() {
		return avatar;
	}

	public abstract Drawable getAvatarDrawable();

	/**
	 * Plain subtraction, so the result is negative whenever the held amount exceeds the balance.
	 */
	public long getChipAvailableBalance() {
		return chipBalance - chipHoldBalance;
	}

	public long getChipBalance() {
		return chipBalance;
	}

	public long getChipHoldBalance() {
		return chipHoldBalance;
	}

	public int getCurrency() {
		return currency;
	}

	public byte getCurrentMode() {
		return currentMode;
	}

	public double getEntranceRate() {
		return entranceRate;
	}

	public String getFullName() {
		return fullName;
	}

	public long getId() {
		return id;
	}

	public int getMailUnreadCount() {
		return mailUnreadCount;
	}

	public String getNickName() {
		return nickName;
	}

	public long getStarAvailableBalance() {
		return starBalance - starHoldBalance;
	}

	public long getStarBalance() {
		return starBalance;
	}

	public long getStarHoldBalance() {
		return starHoldBalance;
	}

	/**
	 * Returns the stored map itself, not a copy, and null until setTableAttrs has been called.
	 */
	public Map<String, String> getTableAttrs() {
		return tableAttrs;
	}

	public byte getTableBetAmtId() {
		return tableBetAmtId;
	}

	public int getTableType() {
		return tableType;
	}

	public byte getTargetMode() {
		return targetMode;
	}

	public boolean isMale() {
		return male;
	}

	private boolean passwordCreated = false;

	public boolean isPasswordCreated() {
		return passwordCreated;
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * Unlike the balance setters this calls no update hook, so the values returned by
	 * getCurrencyBalance change without any display refresh from this class.
	 */
	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public void setCurrentMode(byte currentMode) {
		this.currentMode = currentMode;
	}

	public void setEntranceRate(double entranceRate) {
		this.entranceRate = entranceRate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public void setPasswordCreated(boolean passwordCreated) {
		this.passwordCreated = passwordCreated;
	}

	public void setShowLuckyWheel(boolean shouldShowLuckyWheel) {
		this.shouldShowLuckyWheel = shouldShowLuckyWheel;
	}

	private Map<String, String> tableAttrs;

	public void setTableAttrs(Map<String, String> tableAttrs) {
		this.tableAttrs = tableAttrs;
	}

	public void setTableBetAmtId(byte tableBetAmtId) {
		this.tableBetAmtId = tableBetAmtId;
	}

	public void setTableType(int tableType) {
		this.tableType = tableType;
	}

	public void setTargetMode(byte targetMode) {
		this.targetMode = targetMode;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean shouldShowLuckyWheel() {
		return shouldShowLuckyWheel;
	}

}

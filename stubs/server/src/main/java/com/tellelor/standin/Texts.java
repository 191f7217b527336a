package com.tellelor.standin;

/**
 * Stand-in game server: the texts it serves, in the client's Dic format (path=value, one a line)
 * where the client parses them.
 */
class Texts {
    static final String QUICK_MESSAGES_VI = "Xin chào!\nNhanh lên nào!\nVán hay quá!\nCảm ơn!\nTạm biệt!";
    static final String QUICK_MESSAGES_EN = "Hello!\nHurry up!\nGood game!\nThanks!\nBye!";

    /** get_app_data.jsp: the client reads only assetsUrl, and only when it is not empty. */
    static final String APP_DATA = "assetsUrl=\n";

    static final String HEAD_LINES = """
            1.content=Welcome to the stand-in game server
            1.url=vh://showTopRich
            2.content=News of the stand-in game server
            2.url=https://www.play-server.example/news.jsp
            """;

    /** list_promotion.jsp: no promotion. */
    static final String PROMOTIONS = "";

    /**
     * The market: a recharge panel and a withdraw panel, each a tabbed dynamic panel with a tab for
     * each way to pay. A TRANSFER child turns on the transfer button of players'
     * profiles; the client has no panel type for it, so its market tab is the client's empty
     * placeholder.
     */
    static final String MARKET_CONFIG = """
            Type=Tabbed
            Name=MARKET
            Position=top
            Default=RECHARGE
            Children.RECHARGE.Type=Tabbed
            Children.RECHARGE.Name=RECHARGE
            Children.RECHARGE.Position=top
            Children.RECHARGE.Default=SCRATCH_CARD
            Children.RECHARGE.Children.SCRATCH_CARD.Type=RechargeBySC
            Children.RECHARGE.Children.GIFT_CODE.Type=GiftCodeRecharge
            Children.RECHARGE.Children.BANK.Type=RechargeByUrl
            Children.RECHARGE.Children.BANK.ChannelCode=BANK
            Children.RECHARGE.Children.BANK.PackageTemplate=$money$ VND
            Children.RECHARGE.Children.QR.Type=RechargeByUrl
            Children.RECHARGE.Children.QR.ChannelCode=QR
            Children.RECHARGE.Children.GOOGLE.Type=RechargeByGoogle
            Children.WITHDRAW.Type=Tabbed
            Children.WITHDRAW.Name=WITHDRAW
            Children.WITHDRAW.Position=top
            Children.WITHDRAW.Default=SCRATCH_CARD
            Children.WITHDRAW.Children.SCRATCH_CARD.Type=WithdrawBySC
            Children.WITHDRAW.Children.BANK.Type=WithdrawToBank
            Children.WITHDRAW.Children.BANK.ChannelCode=BANK
            Children.WITHDRAW.Children.PHONE.Type=WithdrawToPhone
            Children.WITHDRAW.Children.PHONE.ChannelCode=PHONE
            Children.WITHDRAW.Children.HISTORY.Type=WithdrawHistory
            Children.WITHDRAW.Children.HISTORY.Currency=CHIP
            Children.TRANSFER.Type=Transfer
            """;

    /** The lobby and room footer buttons: name = caption key, value = URI, Icon = skin drawable. */
    static final String LOBBY_CONFIG = """
            FooterButton.NOTIFICATION=vh://im
            FooterButton.NOTIFICATION.Icon=ic_pm_light
            FooterButton.FRIEND=vh://manageFriend
            FooterButton.FRIEND.Icon=ic_friends
            FooterButton.LUCKY_WHEEL=vh://luckyWheel
            FooterButton.LUCKY_WHEEL.Icon=ic_vqmm
            FooterButton.FEEDBACK=vh://feedBack
            FooterButton.FEEDBACK.Icon=ic_feedback
            FooterButton.TOP_RICH=vh://topRich
            FooterButton.TOP_RICH.Icon=ic_crown
            FooterButton.TOP_SCORE=vh://showTopScore
            FooterButton.TOP_SCORE.Icon=ic_medal
            """;
}

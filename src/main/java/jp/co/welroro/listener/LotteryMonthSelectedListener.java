package jp.co.welroro.listener;

public interface LotteryMonthSelectedListener {
    void onCurrentMonthSelected();

    void onPreviousMonthSelected();
}

package com.draratro.songpal.ev.app.information;

/**
 * 機能の情報
 */
public class FunctionInformationBase {

    /**
     * コンストラクタ
     */
    public FunctionInformationBase() {

    }
}

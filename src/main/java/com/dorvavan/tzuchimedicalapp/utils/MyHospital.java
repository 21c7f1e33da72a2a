/*
 * Builds the hospital list once, when the class loads. The first hospital gets six hand-written
 * button groups. Every other hospital goes through other(), which gives it one group holding a
 * single browser button to its own page. get() searches that same list by code and falls back to
 * its first entry, and getListOfHospital hands out the shared list itself. Arrays.asList makes the
 * list fixed in size.
 */
package com.dorvavan.tzuchimedicalapp.utils;

import com.dorvavan.tzuchimedicalapp.R;
import com.dorvavan.tzuchimedicalapp.utils.Level1ButtonsGroup.Button;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The hospitals of the group, in the order of R.array.hospital_code. The first one's six button
 * groups stand in the order of Query's six popup menus, and each group's buttons in the order of
 * its menu's items.
 */
public class MyHospital {
    /**
     * Base of every page address here. other() appends the lower-cased code, so TC opens SITE +
     * "tc".
     */
    private static final String SITE = "https://www.hospital.example/";

    /**
     * Element 0 is also what get() returns for any unmatched code, so the order matters beyond
     * display. Only buttons of types 1 and 2 carry a url; every other type has an empty one.
     */
    public static final List<Hospital> listOfHospital = Arrays.asList(
            new Hospital("TP", "北城醫院", R.drawable.photo_hospital_tp, R.drawable.ic_hosp_tp,
                    "北城市新店區建國路 289 號", "02-6628-9779", null, Arrays.asList(
                    new Level1ButtonsGroup("門診服務", Arrays.asList(
                            new Button(5, "網路掛號", ""),
                            new Button(9, "掛號查詢", ""),
                            new Button(9, "門診報到", ""),
                            new Button(3, "看診進度", ""),
                            new Button(2, "醫師介紹", SITE + "tp/doctors"),
                            new Button(6, "門診繳費", ""))),
                    new Level1ButtonsGroup("預約服務", Arrays.asList(
                            new Button(1, "健康檢查預約", SITE + "tp/health-check"),
                            new Button(1, "長照服務預約", SITE + "tp/long-term-care"))),
                    new Level1ButtonsGroup("就醫資訊", Arrays.asList(
                            new Button(2, "電子病歷", SITE + "tp/emr"),
                            new Button(11, "健康存摺", ""),
                            new Button(7, "行動簽署", ""))),
                    new Level1ButtonsGroup("健康資訊", Arrays.asList(
                            new Button(8, "醫病共享決策", ""),
                            new Button(4, "癌症篩檢資格", ""),
                            new Button(10, "衛教諮詢", ""),
                            new Button(2, "健康新知", SITE + "tp/news"),
                            new Button(2, "症狀查詢", SITE + "tp/symptoms"))),
                    new Level1ButtonsGroup("醫院資訊", Arrays.asList(
                            new Button(2, "創辦緣起", SITE + "tp/founder"),
                            new Button(2, "服務理念", SITE + "tp/concept"),
                            new Button(2, "院長的話", SITE + "tp/words"),
                            new Button(2, "服務項目", SITE + "tp/services"),
                            new Button(2, "院區公告", SITE + "tp/notices"),
                            new Button(2, "服務專線", SITE + "tp/lines"),
                            new Button(1, "交通指引", SITE + "tp/location"))),
                    new Level1ButtonsGroup("意見回饋", Arrays.asList(
                            new Button(2, "常見問答", SITE + "tp/qa"),
                            new Button(1, "聯絡我們", "mailto:service@hospital.example"))))),
            other("TC", "中港醫院", R.drawable.photo_hospital_tc, R.drawable.ic_hosp_tc, "中港市潭子區豐興路一段 88 號", "04-3606-0666", SITE + "tc/registration"),
            other("SY", "山岳醫院", R.drawable.photo_hospital_sy, R.drawable.ic_hosp_sy, "山岳鎮中山路 1 號", "03-3888-7066", SITE + "sy/registration"),
            other("HL", "東濱醫院", R.drawable.photo_hospital_hl, R.drawable.ic_hosp_hl, "東濱市中央路三段 707 號", "03-8561-825", null),
            other("DL", "大林鎮醫院", R.drawable.photo_hospital_dl, R.drawable.ic_hosp_dl, "大林鎮民生路 2 號", "05-2648-000", null),
            other("CY", "嘉南醫院", R.drawable.photo_hospital_cy, R.drawable.ic_hosp_cy, "嘉南市東區大雅路 100 號", "05-2168-000", null),
            other("GS", "谷山醫院", R.drawable.photo_hospital_gs, R.drawable.ic_hosp_gs, "谷山鄉谷山路 1 號", "03-8886-141", null),
            other("TL", "溪林醫院", R.drawable.photo_hospital_tl, R.drawable.ic_hosp_tl, "溪林鎮民權路 30 號", "03-8961-111", null),
            other("UL", "雲原醫院", R.drawable.photo_hospital_ul, R.drawable.ic_hosp_ul, "雲原鄉平和路 36 號", "05-6330-002", null));

    /** Any other hospital has one group: its own web site. */
    private static Hospital other(String code, String name, int image, int icon, String address,
                                  String telephone, String registrationUrl) {
        // The group and its single button both take the hospital's name as their title. The button
        // is type 1, and registrationUrl passes straight through, null included.
        return new Hospital(code, name, image, icon, address, telephone, registrationUrl,
                Collections.singletonList(new Level1ButtonsGroup(name, Collections.singletonList(
                        new Button(1, name, SITE + code.toLowerCase())))));
    }

    /**
     * Returns the static list itself, not a copy, so callers share one instance with get().
     */
    public static List<Hospital> getListOfHospital() {
        return listOfHospital;
    }

    /** The hospital of that code; an unknown code (XD is TP's server spelling) gives the first. */
    public static Hospital get(String code) {
        // The match is linear and case-sensitive: "tc" or a null code matches nothing and yields
        // the first hospital, not TC.
        for (Hospital hospital : listOfHospital) {
            if (hospital.getCode().equals(code)) return hospital;
        }
        // This never returns null, since the list is never empty.
        return listOfHospital.get(0);
    }
}

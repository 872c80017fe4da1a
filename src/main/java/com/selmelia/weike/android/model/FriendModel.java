/*
 * Turns a flat list of menu entries into a sectioned list for display. Entries are grouped by a
 * first-letter key, each group is sorted by pinyin, and each group is laid out after a
 * SplitMenuDto header. sortByFirstLetterMap does the grouping and sorting. sortByFirstLetterList
 * orders the keys with "@" first and "#" last and builds the final list.
 */
package com.selmelia.weike.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.Contact;
import com.selmelia.weike.android.entity.Power;
import com.selmelia.weike.android.entity.SelectionMenuDto;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.util.CharacterParser;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendModel {
    /* 汉字转换成拼音的类 */
    private CharacterParser characterParser;

    public List<BaseMenuDto> sortByFirstLetterList(List<BaseMenuDto> userMenuDtos) {
        List<BaseMenuDto> result = new ArrayList<BaseMenuDto>();
        // Null or empty input returns Collections.emptyList(), which cannot be modified, instead
        // of the new result list.
        if (Validators.isEmpty(userMenuDtos)) {
            return Collections.emptyList();
        }
        Map<String, List<BaseMenuDto>> map = sortByFirstLetterMap(userMenuDtos);
        Map<String, List<BaseMenuDto>> resultMap = new LinkedHashMap<String, List<BaseMenuDto>>();
        List<String> letterList = new ArrayList<String>();
        for (Map.Entry<String, List<BaseMenuDto>> entry : map.entrySet()) {
            letterList.add(entry.getKey());
        }
        // "@" sorts before all keys, "#" after all keys, and the rest by String.compareTo, so
        // {"B", "#", "A", "@"} becomes @, A, B, #.
        Collections.sort(letterList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.equals("@") || rhs.equals("#")) {
                    return -1;
                } else if (lhs.equals("#") || rhs.equals("@")) {
                    return 1;
                } else {
                    return lhs.compareTo(rhs);
                }
            }
        });
        // The LinkedHashMap keeps that sorted order for the loop below.
        for (String letter : letterList) {
            resultMap.put(letter, map.get(letter));
            LogUtils.debug("key", letter);
        }
        // The "#" group is taken out here so it is appended after every lettered group, whatever
        // the loop below does with ordering.
        List<BaseMenuDto> list2 = resultMap.get("#");
        if (list2 != null) {
            resultMap.remove("#");
        }
        for (Map.Entry<String, List<BaseMenuDto>> entry : resultMap.entrySet()) {
            String letter = entry.getKey();
            // Entries whose key is empty get no header and are left out of the result entirely.
            if (Validators.isEmpty(letter)) {
                continue;
            }
            List<BaseMenuDto> list = entry.getValue();
            if (Validators.isEmpty(result)) {
                result.add(new SplitMenuDto(letter));
                result.addAll(list);
            } else {
                // Each branch below keeps a header at index 0: the first group starts with one,
                // and inserted groups put their header at 0. So the cast holds.
                SplitMenuDto d = (SplitMenuDto) result.get(0);
                SplitMenuDto splitMenuDto = new SplitMenuDto(letter);
                // Keys arrive sorted, so a later key usually has a larger first char and is
                // appended. Unless the front header is "@", a key whose first char is not larger
                // than the front header's goes before everything.
                if (letter.charAt(0) > d.getName().charAt(0) || "@".equals(d.getName())) {
                    result.add(splitMenuDto);
                    result.addAll(list);
                } else {
                    // Items go in at 0 first and the header is then put in front of them, keeping
                    // header-then-items order; e.g. keys "A" then "AB" give AB header, AB items, A
                    // header, A items.
                    result.addAll(0, list);
                    result.add(0, new SplitMenuDto(letter));
                }
            }
        }
        // The "#" group, holding entries of unrecognised types and any whose first letter is "#",
        // closes the list under its own header.
        if (list2 != null) {
            result.add(new SplitMenuDto("#"));
            for (BaseMenuDto baseMenuDto : list2) {
                result.add(baseMenuDto);
            }
        }
        return result;
    }

    private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(List<BaseMenuDto> userMenuDtos) {
        if (Validators.isEmpty(userMenuDtos)) {
            return Collections.emptyMap();
        }
        // HashMap gives no key order; ordering is left to sortByFirstLetterList.
        Map<String, List<BaseMenuDto>> map = new HashMap<String, List<BaseMenuDto>>();
        // set gathers the same keys as the map and is used only to visit each group once for
        // sorting.
        Set<String> set = new HashSet<String>();
        Iterator<BaseMenuDto> iterator = userMenuDtos.iterator();
        String firstLetter = "";
        while (iterator.hasNext()) {
            BaseMenuDto baseMenuDto = iterator.next();
            // ActivityMenuDto and SelectionMenuDto take the key from their user, Power and Contact
            // from themselves, and any other type goes under "#".
            if (baseMenuDto instanceof ActivityMenuDto) {
                firstLetter = ((ActivityMenuDto) baseMenuDto).getUser().getFirstLetter();
            } else if (baseMenuDto instanceof SelectionMenuDto) {
                firstLetter = ((SelectionMenuDto) baseMenuDto).getUser().getFirstLetter();
            } else if (baseMenuDto instanceof Power) {
                firstLetter = ((Power) baseMenuDto).getFirstLetter();
            } else if (baseMenuDto instanceof Contact) {
                firstLetter = ((Contact) baseMenuDto).getFirstLetter();
            } else {
                firstLetter = "#";
            }
            set.add(firstLetter);
            List<BaseMenuDto> list = map.get(firstLetter);
            if (list == null) {
                list = new ArrayList<BaseMenuDto>();
                map.put(firstLetter, list);
            }
            list.add(baseMenuDto);
        }
        LogUtils.debug("devlog", "开始1");
        for (String letter : set) {
            List<BaseMenuDto> dtos = map.get(letter);
            LogUtils.debug("devlog", "开始2" + "字母：" + letter + "，" + "list.size()：" + dtos.size());
            // Within a group, entries are ordered by pinyin using the same type dispatch; types
            // with no pinyin source compare as the empty string and so sort first.
            Collections.sort(dtos, new Comparator<BaseMenuDto>() {
                @Override
                public int compare(BaseMenuDto o1, BaseMenuDto o2) {
                    String pingYin1 = "";
                    String pingYin2 = "";
                    if (o1 instanceof ActivityMenuDto) {
                        pingYin1 = ((ActivityMenuDto) o1).getUser().getPinyin();
                    } else if (o1 instanceof SelectionMenuDto) {
                        pingYin1 = ((SelectionMenuDto) o1).getUser().getPinyin();
                    } else if (o1 instanceof Power) {
                        pingYin1 = ((Power) o1).getPinYin();
                    } else if (o1 instanceof Contact) {
                        pingYin1 = ((Contact) o1).getPinYin();
                    } else {
                        pingYin1 = "";
                    }
                    if (o2 instanceof ActivityMenuDto) {
                        pingYin2 = ((ActivityMenuDto) o2).getUser().getPinyin();
                    } else if (o2 instanceof SelectionMenuDto) {
                        pingYin2 = ((SelectionMenuDto) o2).getUser().getPinyin();
                    } else if (o2 instanceof Power) {
                        pingYin2 = ((Power) o2).getPinYin();
                    } else if (o2 instanceof Contact) {
                        pingYin2 = ((Contact) o2).getPinYin();
                    } else {
                        pingYin2 = "";
                    }
                    return pingYin1.compareTo(pingYin2);
                }
            });
            LogUtils.debug("devlog", "结束3");
        }
        LogUtils.debug("devlog", "结束4");
        return map;
        
    }
}

/*
 * Static string helpers: charset re-decoding, regex checks for phone numbers, digits and decimals,
 * login-form validators that return 0 or a negative code, blank-aware empty and equality tests,
 * file path and URI helpers, and Chinese-to-pinyin expansion. For pinyin, getPinyinSet turns each
 * character into a set of toneless readings, and the two convert methods take the Guava Cartesian
 * product of those sets and join each combination with a separator. A text containing several
 * characters with more than one reading therefore yields every combination of readings.
 */
package cn.renrevan.hezuapp.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.common.collect.Sets;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 对字符串进行处理
 */
public class StringUtil
{
    private StringUtil() {}


    /**
     * 编码转换
     * @param str   源字符串
     * @param oldCharset    源字符串的编码
     * @param newCharset    转换后的编码
     * @return  按新编码得到的字符串
     * @throws UnsupportedEncodingException
     */
    public static String changeCharset(String str,String oldCharset, String newCharset)
            throws UnsupportedEncodingException
    {
        String s = null;
        if (str != null)
        {
            // Encodes the text in oldCharset and decodes the same bytes as newCharset; an unknown
            // charset name throws, and a null input returns null.
            byte[] bs = str.getBytes(oldCharset);
            s = new String(bs, newCharset);
        }
        return s;
    }


    /**
     * 判断手机号的正则表达式
     * @param mobiles    手机号
     * @return  是否是手机号
     */
    public static boolean isMobileNO(String mobiles)
    {
        boolean flag = false;
        try
        {
            // Accepts exactly 11 digits starting with 13x, with 15x except 154 (the class excludes
            // 4, comma and non-digits), or with 18x except 181. A null input makes matcher throw,
            // and the catch turns that into false.
            Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[02-9]))\\d{8}$");
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        }
        catch (Exception e)
        {
            flag = false;
        }

        return flag;
    }


    public static boolean isNumeral(String word)
    {
        // The star lets the empty string match, so callers that need at least one digit must check
        // length themselves.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(word).matches();
    }


    //判断字符串是否为浮点数
    public static boolean isFloat(String str)
    {
        boolean status;
        if (str == null || str.trim().equals(""))
        {
            status = false;
        }
        else
        {
            // Accepts an optional minus sign, one or more digits and an optional fraction: "-3"
            // and "2.5" match, but ".5", "5." and "+1" do not. The match runs on the untrimmed
            // text, so " 1" fails.
            Pattern pattern = Pattern.compile("^(-?\\d+)(\\.\\d+)?$");
            Matcher isNum = pattern.matcher(str);
            status = isNum.matches();
        }

        return status;
    }


    /**
     * Returns -1 for blank input, -2 when the text is not a mobile number per isMobileNO, and 0
     * when valid.
     */
    public static int verifyAccount(String account)
    {
        // 检测电话号码是否输入
        if (TextUtils.isEmpty(account)
                || (account.trim().length() == 0))
        {
            return -1;
        }

        if (!isMobileNO(account)) { return -2; }

        return 0;
    }


    public static int verifyPassword(String password)
    {
        // 检测密码是否输入
        if (TextUtils.isEmpty(password)
                || (password.trim().length() == 0))
        {
            return -1;
        }

        // The trimmed length must be 6 to 20 inclusive: a 5-character password gives -2, while 6
        // and 20 pass.
        if ((password.trim().length() > 20)
                || (password.trim().length() < 6))
        {
            return -2;
        }

        return 0;
    }


    public static int verifyVRFCode(String verifyCode)
    {
        // 检测验证码是否输入
        if (TextUtils.isEmpty(verifyCode)
                || (verifyCode.trim().length() == 0))
        {
            return -1;
        }

        // Length is checked on the trimmed text but the digit test runs on the raw text, so "
        // 1234" passes this check and then returns -3.
        if (verifyCode.trim().length() != 4) { return -2; }

        if (!isNumeral(verifyCode)) { return -3; }

        return 0;
    }


    public static String fillInTheBlanks(String str)
    {
        String newStr = str;

        // Null and whitespace-only input both become ""; other text is returned unchanged, without
        // trimming.
        if (TextUtils.isEmpty(newStr))
        {
            newStr = "";
        }
        else if (newStr.trim().length() == 0)
        {
            newStr = "";
        }

        return newStr;
    }


    public static boolean isEmpty(String str)
    {
        return (TextUtils.isEmpty(str) || (str.trim().length() == 0));
    }


    public static boolean equals(String str1, String str2)
    {
        // Any two blank values count as equal, for example null and "  "; non-blank values are
        // compared exactly, without trimming.
        if (isEmpty(str1) && isEmpty(str2)) return true;

        if (isEmpty(str1) || isEmpty(str2)) return false;

        return str1.equals(str2);
    }


    public static Uri path2Uri(String path)
    {
        return Uri.parse("file://" + path);
    }


    public static boolean isValidPicturePath(String path)
    {
        boolean result = false;
        if (!isEmpty(path))
        {
            File file = new File(path);
            // Requires an existing regular file of non-zero length; the file's content is not
            // checked to be an image.
            if (file.exists() && file.isFile() && (file.length() > 0)) {
                result = true;
            }
        }
        return result;
    }


    public static String getCachedImagePath(String downloadUrl)
    {
        // Asks Universal Image Loader's disk cache for the file stored under the URL; null means
        // nothing is cached for it.
        File cache = ImageLoader.getInstance().getDiskCache().get(downloadUrl);

        return cache == null ? null : cache.getAbsolutePath();
    }


    /**
     * 将某个汉字转换成可能的拼音组合,返回List<Set<String>>
     * @param hanzi
     * @return
     */
    public static List<Set<String>> getPinyinSet(String hanzi)
    {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        char[] hanziCharArr = hanzi.toCharArray();

        //该形式：[[gai,gai],[a]]
        List<Set<String>> resultList = new ArrayList<Set<String>>();
        for (int i = 0; i < hanziCharArr.length; i++)
        {
            //过滤空格
            if (hanziCharArr[i] == ' ') continue;

            String pinyinArray[] = null;
            // A TreeSet drops readings that coincide once tones are removed and keeps the rest
            // sorted, so a character with two distinct readings gives a two-element set.
            Set<String> set = new TreeSet<String>();
            try
            {
                //这是一个汉字字符的处理结果，有可能是多音字
                //eg:出[chu,shu]  项[xiang xiang]  了[le liao]
                pinyinArray =
                        PinyinHelper.toHanyuPinyinStringArray(hanziCharArr[i], defaultFormat);
            }
            catch (BadHanyuPinyinOutputFormatCombination e)
            {
                e.printStackTrace();
            }

            if (pinyinArray != null)
            {
                for (int j = 0; j < pinyinArray.length; j++)
                {
                    set.add(pinyinArray[j]);
                }
            }
            //匹配不到,把原始汉字作为拼音组成部分
            else
            {
                // pinyin4j returns null for characters it has no reading for, such as ASCII
                // letters and digits, so those keep themselves as a one-element set and survive
                // into the joined output.
                set.add(new String(new char[]{hanziCharArr[i]}));
            }
            resultList.add(set);
        }
        return resultList;
    }


    /**
     * 转换一个已经正确分词的汉字列表，sep为分割符，多音字会有多个拼音格式存在, 例如：召回 召开
     * @param orgList
     * @param sep
     * @return 所有可能的拼音组合
     */
    public static List<String> convertPinyinList(List<String> orgList, String sep)
    {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < orgList.size(); i++)
        {
            String match = orgList.get(i);

            List<Set<String>> pinyinSetList = getPinyinSet(match);
            // Each combination picks one reading per character. For sets {x, y} and {z} with
            // separator "-", the results are "x-z" and "y-z"; results from all words are appended
            // in list order.
            Set<List<String>> cartesianProduct = Sets.cartesianProduct(pinyinSetList);
            for (List<String> list : cartesianProduct)
            {
                StringBuilder sb = new StringBuilder();
                for (String str : list)
                {
                    sb.append(str).append(sep);
                }

                // Removes the separator added after the last reading. An empty word gives a
                // product holding one empty list, so it contributes "" and nothing is trimmed.
                if (sep.length() > 0 && sb.indexOf(sep) != -1)
                {
                    sb.setLength(sb.length() - sep.length());
                }

                result.add(sb.toString());
            }
        }

        return result;
    }


    /**
     * 转换一个汉字串，多音字会有多个拼音格式存在, 例如：召回 召开
     * @param hanzi
     * @param sep  分隔符
     * @return 所有可能的拼音组合
     */
    public static List<String> convertPinyinStr(String hanzi, String sep)
    {
        List<String> result = new ArrayList<String>();
        List<Set<String>> pinyinSetList = getPinyinSet(hanzi);
        // Same expansion as convertPinyinList but for one string; the result size is the product
        // of the per-character set sizes.
        Set<List<String>> cartesianProduct = Sets.cartesianProduct(pinyinSetList);
        for (List<String> list : cartesianProduct)
        {
            StringBuilder sb = new StringBuilder();
            for (String str : list)
            {
                sb.append(str).append(sep);
            }

            if (sep.length() > 0 && sb.indexOf(sep) != -1)
            {
                sb.setLength(sb.length() - sep.length());
            }

            result.add(sb.toString());
        }

        return result;
    }


    public static boolean strStartWithLetter(String str)
    {
        boolean result = false;

        if (str != null && !str.isEmpty())
        {
            char[] arr = str.toCharArray();
            // Only ASCII letters count, so text starting with a Chinese character or a digit
            // returns false.
            if ((arr[0] >= 'A' && arr[0] <= 'Z') || (arr[0] >= 'a' && arr[0] <= 'z'))
            {
                result = true;
            }
        }

        return result;
    }


    public static String getRealPathFromURI(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Asks the content resolver for the file-path column of the media row behind the URI;
            // a null cursor means the query could not be run.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)
                return null;
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The return value of moveToFirst is not checked; with no rows, getString throws and
            // the catch turns that into null.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The cursor is closed on every exit, including after the return inside the try.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }
}

/**
 * Times two ways of getting a body back out of a string. Each loop runs 100000 times and prints
 * its elapsed milliseconds. The first loop adds a four-hex-digit length prefix and reads the body
 * back by that prefix. The second loop splits the same string on the pipe character. Results are
 * discarded, so the printed times are the only output.
 */
public class TestA {
    public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        long time1 = System.currentTimeMillis();
        for(int i = 0; i< 100000;i++){
            String str = "12111ADFADF112DADFASDFASDFAD345634634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555563456345|63456345634563456345634565555555555555555555555555555|F634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555S1"+i;

            int len = str.length();
            String length = Integer.toHexString(len);
            StringBuilder sb = new StringBuilder("0000");
            sb.append(length);
            // Keeps the last four hex digits: a length of 300 gives "12c", then "000012c", then
            // "012c".
            String s = sb.substring(sb.length() - 4, sb.length());
            StringBuilder sb1 = new StringBuilder();
            sb1.append(s);
            sb1.append(str);
            String lengthStr = sb1.substring(0, 4);
            // Parses the prefix in base 16, so "012c" gives 300 body characters after the prefix.
            int bodyLength = Integer.parseInt(lengthStr,16);
            sb1.substring(4,4+bodyLength);
        }
        long time2 = System.currentTimeMillis();
        System.out.println(time2-time1);
        long time3 = System.currentTimeMillis();
        for(int i = 0; i< 100000;i++){
            String str = "12111ADFADF112DADFASDFASDFAD345634634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555563456345|63456345634563456345634565555555555555555555555555555|F634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555634563456345634563456345634563456555555555555555555555555S1"+i;


            // The pipe is escaped because a bare | is regex alternation.
            str.split("\\|");
        }
        long time4 = System.currentTimeMillis();
        System.out.println(time4-time3);

    }


}

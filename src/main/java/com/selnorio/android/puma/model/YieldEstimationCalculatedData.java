/*
 * Holds a named formula whose variables are written as [name] placeholders, together with the
 * numeric values supplied for those names. createListFromJson builds instances from "Name" and
 * "Expression" keys with an empty value map. The caller then adds values through AddVariableValue
 * before calling calcular. calcular replaces each placeholder with its number and passes the
 * resulting text to eval. eval is a recursive-descent parser that supports + - * / ^, parentheses,
 * unary signs, and the functions sqrt, sin, cos and tan.
 */
package com.selnorio.android.puma.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YieldEstimationCalculatedData implements java.io.Serializable {
    private String name;
    private String expression;

    /**
     * Keys are placeholder names without brackets. Adding the same name twice keeps only the last
     * value.
     */
    private Map<String,Double> valoresVariable = new HashMap<String,Double>();

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getExpression() {
        return expression;
    }
    public void setExpression(String expression) {
        this.expression = expression;
    }
    public void AddVariableValue(String nombre, Double valor){
        valoresVariable.put(nombre,valor);
    }

    /**
     * Returns null when the expression is null or empty, or when no value has been added. A
     * placeholder with no stored value stays as "[x]", so eval throws RuntimeException
     * "Unexpected: [". A NaN or infinite value makes BigDecimal.valueOf throw
     * NumberFormatException.
     */
    public  Double  calcular(){


        if(StringUtils.isNotEmpty(expression)
        && !valoresVariable.isEmpty()){
            String formula = expression;
            for (Map.Entry<String, Double>   item : valoresVariable.entrySet()) {
                // Each value is written in plain notation, parenthesised and padded with spaces,
                // e.g. "[a]*2+[b]" with a=3.0 and b=1.5 becomes " (3.0) *2+ (1.5) ", which gives
                // 7.5. A negative value stays the base, so "[a]^2" with a=-2.0 gives (-2)^2 = 4.0.
                formula = formula.replace("["+item.getKey()+"]" , " (" + BigDecimal.valueOf(item.getValue()).toPlainString() + ") "  );
            }
            return eval(formula);

        }else{
            return   null;
        }



    }


    /**
     * Both keys are capitalised and required, and getString throws JSONException when one is
     * missing. The value map starts empty, so calcular returns null until values are added.
     */
    public  static YieldEstimationCalculatedData createFromJson(
            JSONObject jsonObject ) throws JSONException {

        YieldEstimationCalculatedData obj = new YieldEstimationCalculatedData();
        obj.setName(jsonObject.getString("Name"));
        obj.setExpression(jsonObject.getString("Expression"));

        return obj;
    }

    public static ArrayList<YieldEstimationCalculatedData> createListFromJson(
            JSONArray jsonArray ) throws NumberFormatException, JSONException {

        ArrayList<YieldEstimationCalculatedData> collection = new ArrayList<YieldEstimationCalculatedData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            collection.add(createFromJson(jsonArray.getJSONObject(i)));
        }

        return collection;
    }

    /**
     * Evaluates a given expression string, eg: "1.0+3.0/sin(45)" and returns a double type
     * value.
     * @param str String expression, including doubles or integers.
     * @return calculated value.
     */
    public static double eval(final String str)
    {
        // Grammar: expression = term {(+|-) term}; term = factor {(*|/) factor}; factor = sign
        // factor | "(" expression ")" | number | function factor, then an optional "^" factor.
        // Division by zero gives Infinity, not an exception.
        return new Object()
        {
            // pos is the index of ch. ch is the current character, or -1 once pos passes the end.
            int pos = -1, ch;

            void nextChar()
            {
                ch = (++pos < str.length()) ? str.charAt(pos) : -1;
            }

            boolean eat(int charToEat)
            {
                // Only space characters are skipped; a tab or newline is reported as unexpected.
                while (ch == ' ')
                {
                    nextChar();
                }

                if (ch == charToEat)
                {
                    nextChar();
                    return true;
                }

                return false;
            }


            double parse()
            {
                nextChar();
                double x = parseExpression();
                // Leftover input is an error. For "2 3", parseExpression stops at the 3 and this
                // throws "Unexpected: 3".
                if (pos < str.length())
                {
                    throw new RuntimeException("Unexpected: " + (char) ch);
                }
                return x;
            }

            double parseExpression()
            {
                double x = parseTerm();

                for (; ; )
                {
                    if (eat('+'))
                    {
                        x += parseTerm();
                    }
                    else if (eat('-'))
                    {
                        x -= parseTerm();
                    }
                    else
                    {
                        return x;
                    }
                }
            }

            double parseTerm()
            {
                double x = parseFactor();

                for (; ; )
                {
                    if (eat('*'))
                    {
                        x *= parseFactor();
                    }
                    else if (eat('/'))
                    {
                        x /= parseFactor();
                    }
                    else
                    {
                        return x;
                    }
                }
            }

            double parseFactor()
            {
                if (eat('+'))
                {
                    return parseFactor();
                }
                // Because a sign applies to a whole factor, including its exponent, "-2^2" gives
                // -(2^2) = -4.
                if (eat('-'))
                {
                    return -parseFactor();
                }

                double x;
                // Taken after the eat calls above have skipped any spaces, so the substrings cut
                // below hold no leading spaces.
                int startPos = this.pos;
                if (eat('('))
                { // parentheses
                    x = parseExpression();
                    eat(')');
                }
                else if ((ch >= '0' && ch <= '9') || ch == '.')
                { // numbers
                    while ((ch >= '0' && ch <= '9') || ch == '.')
                    {
                        nextChar();
                    }
                    // The digit-and-dot scan accepts "1.2.3", which Double.parseDouble then
                    // rejects with NumberFormatException.
                    x = Double.parseDouble(str.substring(startPos, this.pos));
                }
                else if (ch >= 'a' && ch <= 'z')
                { // functions
                    while (ch >= 'a' && ch <= 'z')
                    {
                        nextChar();
                    }
                    String func = str.substring(startPos, this.pos);
                    // The argument is a full factor, including any exponent, so "sqrt(4)^2" gives
                    // sqrt(16) = 4, not 16.
                    x = parseFactor();
                    if (func.equals("sqrt"))
                    {
                        x = Math.sqrt(x);
                    }
                    else if (func.equals("sin"))
                    {
                        // Trigonometric arguments are taken in degrees, so sin(90) gives 1.0.
                        x = Math.sin(Math.toRadians(x));
                    }
                    else if (func.equals("cos"))
                    {
                        x = Math.cos(Math.toRadians(x));
                    }
                    else if (func.equals("tan"))
                    {
                        x = Math.tan(Math.toRadians(x));
                    }
                    else
                    {
                        throw new RuntimeException("Unknown function: " + func);
                    }
                }
                else
                {
                    throw new RuntimeException("Unexpected: " + (char) ch);
                }

                if (eat('^'))
                {
                    // The exponent is parsed by recursion, so powers group to the right: "2^3^2"
                    // gives 2^9 = 512.
                    x = Math.pow(x, parseFactor());
                } // exponentiation

                return x;
            }
        }.parse();
    }
}

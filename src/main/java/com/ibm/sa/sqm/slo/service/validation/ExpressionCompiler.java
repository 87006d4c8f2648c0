package com.ibm.sa.sqm.slo.service.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the syntax of SLO rule expressions. An expression is a condition: comparisons
 * (&lt;, &lt;=, &gt;, &gt;=, =, ==, !=, &lt;&gt;) between arithmetic terms (numbers, names, + - * /,
 * parentheses), combined with and, or, not (in any case) and parentheses, e.g.
 * "value &lt; 95.0 or (value - 2) * 3 &gt;= limit".
 */
public class ExpressionCompiler {

	/**
	 * Used only once the first character is a digit, or a '.' with a digit after it, so the match
	 * is never empty; e.g. "1.5e-3", ".5", "2.".
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d*(\\.\\d*)?([eE][+-]?\\d+)?");

	/**
	 * Compiles an expression.
	 * 
	 * @param mode 0 for a per-resource expression, 1 for an aggregate one (same syntax)
	 * @param expression the expression text
	 * @param context unused
	 * @throws Exception when the text is not a condition; the message says where and why
	 */
	public void compile(int mode, String expression, Object context) throws Exception {
		// Null and blank text are rejected before any parsing.
		if (expression == null || expression.trim().length() == 0)
			throw new Exception("The expression is empty");
		new Parser(expression).parse();
	}

	/** One parse: a tokenizer and a recursive-descent parser. Each method returns true for a condition. */
	private static final class Parser {
		private final String text;
		private int pos = 0;
		private int start;
		/** The current token, null at the end of the text. */
		private String token;
		/** 'n' number, 'i' name, 'k' keyword (lower case), 'o' operator. */
		private char kind;

		Parser(String text) {
			this.text = text;
		}

		/**
		 * The whole text must be consumed and the top level must be a condition: "value" alone
		 * parses, then fails as not a condition.
		 */
		void parse() throws Exception {
			advance();
			boolean condition = or();
			if (token != null)
				throw error("an operator or the end");
			if (!condition)
				throw new Exception("The expression is not a condition: " + text);
		}

		/**
		 * Precedence from loosest to tightest: or, and, not, comparison, + -, * /, unary sign,
		 * primary. Each level returns true when its result is a condition.
		 */
		private boolean or() throws Exception {
			boolean condition = and();
			// Both operands of or must be conditions: "a < 1 or b" fails because b is a value.
			while (isKeyword("or")) {
				operand(condition, "or");
				advance();
				operand(and(), "or");
				condition = true;
			}
			return condition;
		}

		private boolean and() throws Exception {
			boolean condition = not();
			while (isKeyword("and")) {
				operand(condition, "and");
				advance();
				operand(not(), "and");
				condition = true;
			}
			return condition;
		}

		/**
		 * not binds looser than a comparison: "not a < 1" negates the whole comparison.
		 */
		private boolean not() throws Exception {
			if (!isKeyword("not"))
				return comparison();
			advance();
			operand(not(), "not");
			return true;
		}

		private boolean comparison() throws Exception {
			boolean left = additive();
			// kind is tested first because token is null at the end. One comparison only: in "a <
			// b < c" the second '<' is left over and parse fails.
			if (kind == 'o' && token.matches("<|<=|>|>=|=|==|!=|<>")) {
				String op = token;
				number(left, op);
				advance();
				number(additive(), op);
				return true;
			}
			return left;
		}

		private boolean additive() throws Exception {
			boolean left = term();
			while (isOperator("+") || isOperator("-")) {
				String op = token;
				number(left, op);
				advance();
				number(term(), op);
				left = false;
			}
			return left;
		}

		private boolean term() throws Exception {
			boolean left = unary();
			while (isOperator("*") || isOperator("/")) {
				String op = token;
				number(left, op);
				advance();
				number(unary(), op);
				left = false;
			}
			return left;
		}

		/**
		 * A sign applies to values only: "-(a < 1)" fails.
		 */
		private boolean unary() throws Exception {
			if (isOperator("-") || isOperator("+")) {
				String op = token;
				advance();
				number(unary(), op);
				return false;
			}
			return primary();
		}

		private boolean primary() throws Exception {
			// A parenthesised part is whatever its content is: "(a < 1) and b > 2" is a condition,
			// and "(a + 1) * 2" is a value.
			if (kind == 'n' || kind == 'i') {
				advance();
				return false;
			}
			if (!isOperator("("))
				throw error("a number, a name or '('");
			advance();
			boolean condition = or();
			if (!isOperator(")"))
				throw error("')'");
			advance();
			return condition;
		}

		/** Checks that an operand of and, or, not is a condition. */
		private void operand(boolean condition, String op) throws Exception {
			if (!condition)
				throw new Exception("The operands of " + op + " must be conditions, not values, in: " + text);
		}

		/** Checks that an operand of a comparison or of arithmetic is a value. */
		private void number(boolean condition, String op) throws Exception {
			if (condition)
				throw new Exception("The operands of " + op + " must be values, not conditions, in: " + text);
		}

		private boolean isKeyword(String word) {
			return kind == 'k' && token.equals(word);
		}

		private boolean isOperator(String op) {
			return kind == 'o' && token.equals(op);
		}

		/**
		 * Positions are 1-based: a token at the first character is reported at position 1.
		 */
		private Exception error(String expected) {
			return new Exception("Expected " + expected + " but found "
					+ (token == null ? "the end" : "'" + token + "' at position " + (start + 1)) + " in: " + text);
		}

		/** Reads the next token. */
		private void advance() throws Exception {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
			start = pos;
			if (pos >= text.length()) {
				token = null;
				// kind 0 makes isKeyword and isOperator false without touching the null token.
				kind = 0;
				return;
			}
			char c = text.charAt(pos);
			// A '.' starts a number only when a digit follows, so ".5" is a number and a lone '.'
			// is an unexpected character.
			if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
				Matcher m = NUMBER.matcher(text).region(pos, text.length());
				m.lookingAt();
				pos = m.end();
				kind = 'n';
			} else if (Character.isLetter(c) || c == '_') {
				// After the first character, names may contain digits, '_' and '.', e.g.
				// "cell.load_2".
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
						|| text.charAt(pos) == '_' || text.charAt(pos) == '.'))
					pos++;
				// Keywords match in any case and are stored lower case; names keep their case. The
				// return skips the token assignment at the end.
				String word = text.substring(start, pos).toLowerCase();
				kind = word.matches("and|or|not") ? 'k' : 'i';
				token = kind == 'k' ? word : text.substring(start, pos);
				return;
			} else if (pos + 1 < text.length() && text.substring(pos, pos + 2).matches("<=|>=|==|!=|<>")) {
				pos += 2;
				kind = 'o';
			} else if ("<>=+-*/()".indexOf(c) >= 0) {
				pos++;
				kind = 'o';
			} else {
				throw new Exception("Unexpected character '" + c + "' at position " + (pos + 1) + " in: " + text);
			}
			token = text.substring(start, pos);
		}
	}
}

/*
 * Checks the ordered rule list of an SLO and stores the result on the resolved SLO. With no rules
 * it asks DefaultRuleGenerator for one, built from the model that SLOKQIModelRule set. Otherwise
 * it walks the rules in array order, normalising each tag set and name in place and checking tags,
 * wildcard placement, priority order and name uniqueness. Each rule then goes to compileRule,
 * which checks its expressions with the ExpressionCompiler. Two HashSets and the previous priority
 * carry state from rule to rule, so array order is the order being validated.
 */
package com.ibm.sa.sqm.slo.service.validation.rules;

import com.caldazo.util.FastTokenizer;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.validation.ErrorCodes;
import com.ibm.sa.sqm.slo.service.validation.ExpressionCompiler;
import com.ibm.sa.sqm.slo.service.validation.GenericValidator;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;
import com.ibm.sa.sqm.slo.service.validation.ValidateError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Check the SLO rules, processed in priority order
 *
 */
public final class SLORulesRule extends GenericValidator {
	
	/**
	 * Shared by every compileRule call and used only to see whether an expression compiles; the
	 * compiled result is discarded.
	 */
	ExpressionCompiler compiler = new ExpressionCompiler();
	
	@Override
	public List<ValidateError> validateCreateUpdate(SloRaw slo, int scope, Slo resolved) {
		
		List<ValidateError> errors 	= new ArrayList<ValidateError>();
		HashSet<String> hsRuleName	= new HashSet<String>();
		HashSet<String> allTags		= new HashSet<String>();
		List<SloRule> rules;
		
		// When true, equal neighbouring priorities are accepted, but a lower priority than the
		// previous one is still reported.
		boolean allowDuplicates = properties.getBoolean("priority.allowDuplicate", false);
		
		if (slo.getRules() == null || slo.getRules().length == 0) {
			rules = new ArrayList<SloRule>();
			if (slo.getModel() != null) {
				// The generated rule is added as is, without the tag, priority and name checks or
				// compileRule.
				DefaultRuleGenerator rdg = new DefaultRuleGenerator(slo);
				SloRule r = rdg.getDefaultRule();
				if (r == null)
					errors.add(makeError(ErrorCodes.NO_RULES, new Object[]{slo.getName()}));
				else 
					rules.add(r);
			}
			else {
				errors.add(makeError(ErrorCodes.NO_RULES, new Object[]{slo.getName()}));
			}
		}
		else {
			// rules is a fixed-size list view over the SLO's own array. The setTag and setName
			// calls below change the same SloRule objects the SLO holds.
			rules = Arrays.asList(slo.getRules());
			
			// Starting at 0 means a first rule with priority 0 is reported as invalid. Unless
			// duplicates are allowed, it is also reported as a duplicate priority.
			int prevPriority = 0;
			int numWildcards = 0; // There should only be one wildcard
			
			for (int i = 0; i < rules.size(); i++) {
				SloRule  rule = rules.get(i);
				
				List<String> tags = null;
				String sortedTags = null;
				
				if (rule.getTag() != null && rule.getTag().trim().length() > 0) {
					
					// The tag field is specified
					if (rule.getTag().trim().length() > 4000) {
						errors.add(makeError(ErrorCodes.TAGS_TOO_LONG, new Object[]{Integer.valueOf(rule.getPriority()), slo.getName()},
								Integer.toString(rule.getPriority()), rule.getTag()));
					}
					
					// The TreeSet drops duplicates and sorts, so the tag is rewritten in canonical
					// order. For example, "b|a" and "a|b" both become "a|b", and the later of two
					// such rules gets DUPLICATE_TAGS.
					FastTokenizer tokenizer = new FastTokenizer("|");
					tags = tokenizer.parse(rule.getTag());
					Set<String> tagSet = new TreeSet<String>(tags);
					if (tagSet.size() < tags.size()) {
						errors.add(makeError(ErrorCodes.DUPLICATE_TAGS_WITHIN_RULE, new Object[]{Integer.valueOf(rule.getPriority()), slo.getName()},
								Integer.toString(rule.getPriority()), rule.getTag()));
					}
					sortedTags = compileTags(Arrays.asList(tagSet.toArray(new String[tagSet.size()])));
					rule.setTag(sortedTags);
					
					// Verify the rule
					if (!allTags.add(sortedTags)) {					 
						// Same tag set already used by another rule
						errors.add(makeError(ErrorCodes.DUPLICATE_TAGS, new Object[]{slo.getName()},
								Integer.toString(rule.getPriority()), rule.getTag()));
					}
				}
				
				// Verify the tags
				if (tags == null || tags.size() == 0) {
					// Reached when the tag is null or blank, since tags is only parsed for a
					// non-blank tag, or when parsing yields nothing.
					errors.add(makeError(ErrorCodes.NO_TAGS, new Object[]{Integer.valueOf(rule.getPriority()), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
					
				}
				
				if (tags != null) {
					// Iterates the parsed list, not the de-duplicated set, so a tag repeated
					// within a rule is checked and counted once per occurrence. Each tag longer
					// than 8 trimmed characters adds its own error.
					for (String tag: tags) {
						if (tag.trim().length() > 8) {
							errors.add(makeError(ErrorCodes.TAGS_TOO_LONG, new Object[]{Integer.valueOf(rule.getPriority()), slo.getName()},
									Integer.toString(rule.getPriority()), rule.getTag()));
						}
						if (tag.equalsIgnoreCase("*")) {
							numWildcards++;
							
							// Verify the rules
							// If this is not the last rule, it is an error
							if (i < rules.size() - 1) {
								errors.add(makeError(ErrorCodes.INCONSISTENT_RULE_TAGS, new Object[]{rule.getTag(), slo.getName()},
										Integer.toString(rule.getPriority()), rule.getTag()));
							}
							
							
							// Only * is allowed, no compounds
							if (tags.size() > 1) {
								errors.add(makeError(ErrorCodes.INCONSISTENT_RULE_TAGS, new Object[]{rule.getTag(), slo.getName()},
										Integer.toString(rule.getPriority()), rule.getTag()));
							}
							
							// No more than 1
							if (numWildcards > 1) {
								errors.add(makeError(ErrorCodes.TOO_MANY_WILDCARD_TAGS, new Object[]{rule.getTag(), slo.getName()},
										Integer.toString(rule.getPriority()), rule.getTag()));
							}
						}
						
					}
				}						
				
				// Verify the priority
				if (rule.getPriority() <= 0) {
					errors.add(makeError(300, new Object[]{slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}

				// For example, priorities 1, 2, 2, 1 give a duplicate error on the third rule
				// (unless allowed) and an order error on the fourth.
				if (rule.getPriority() < prevPriority) {
					errors.add(makeError(ErrorCodes.INCONSISTENT_RULE_PRIORITIES, new Object[]{Integer.valueOf(rule.getPriority()), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
				if(!allowDuplicates && rule.getPriority() == prevPriority) {
					errors.add(makeError(ErrorCodes.DUPLICATE_RULE_PRIORITY,  new Object[]{Integer.valueOf(rule.getPriority()), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
				prevPriority = rule.getPriority();
				
				String ruleName = rule.getName();
				int len = 0;
				// A missing name falls back to the already sorted tag, so an unnamed rule tagged
				// "b|a" is named "a|b". If the tag is null too, the name stays null and counts as
				// empty.
				if (ruleName == null) {
					ruleName = rule.getTag();
					rule.setName(ruleName);
				}
				if (ruleName != null)
					len = ruleName.trim().length();
				if (len == 0) {
					errors.add(makeError(ErrorCodes.INVALID_RULE_NAME, new Object[]{rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
	
				if(len > 128){
					errors.add(makeError(ErrorCodes.RULE_NAME_TOO_LONG, new Object[]{rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
				
				// Verify that they are unique 
				if (!hsRuleName.add(ruleName)) {
					// Names are compared exactly, without trimming or case folding. Two rules
					// whose names are both null also collide here.
					errors.add(makeError(ErrorCodes.RULE_NAME_NOT_UNIQUE, new Object[]{rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
				
				// Expression checks run for every rule, even one that already failed the checks
				// above.
				compileRule(slo, rule, errors);
			}
		}
		
		// The resolved SLO receives the rules in their given order with normalised tags and names,
		// or the single generated rule. It receives an empty array when no default could be
		// generated.
		SloRule[] sloRule = new SloRule[rules.size()];
		
		rules.toArray(sloRule);
		
		resolved.setRules(sloRule);
		
		return errors;		
	}

	/**
	 * Checks a rule's plain warning and violation expressions, and its aggregate ones only when
	 * the SLO has a model. An expression longer than 4000 trimmed characters is reported and ends
	 * the method, so every later expression of that rule goes unchecked. A compile failure of any
	 * exception type becomes an error. Expression text passes through htmlize before going into
	 * the message arguments.
	 */
	private void compileRule(SloRaw slo, SloRule rule, List<ValidateError> errors) {
		if (rule.getWarning() == null && rule.getViolation() == null) {
			errors.add(makeError(ErrorCodes.NO_EXPR, new Object[]{rule.getName(), slo.getName()},
					Integer.toString(rule.getPriority()), rule.getTag()));
		}

		if (rule.getWarning() != null) {
			if (rule.getWarning().trim().length() > 4000) {
				errors.add(makeError(ErrorCodes.WARNING_EXPR_TOO_LONG, new Object[]{htmlize(rule.getWarning()), rule.getName(), slo.getName()},
						Integer.toString(rule.getPriority()), rule.getTag()));
				return;
			}

			try {
				compiler.compile(0, rule.getWarning(), null);
			} catch (Exception ex) {
				errors.add(makeError(ErrorCodes.INVALID_WARNING_EXPR, new Object[]{htmlize(rule.getWarning()), rule.getName(), slo.getName()},
						Integer.toString(rule.getPriority()), rule.getTag()));
			}
		}
		
		if (rule.getViolation() != null) {
			if (rule.getViolation().trim().length() > 4000) {
				errors.add(makeError(ErrorCodes.VIOLATION_EXPR_TOO_LONG, new Object[]{htmlize(rule.getViolation()), rule.getName(), slo.getName()},
						Integer.toString(rule.getPriority()), rule.getTag()));
				return;
			}

			try {
				compiler.compile(0, rule.getViolation(), null);
			} catch (Exception ex) {
				errors.add(makeError(ErrorCodes.INVALID_VIOLATION_EXPR, new Object[]{htmlize(rule.getViolation()), rule.getName(), slo.getName()},
						Integer.toString(rule.getPriority()), rule.getTag()));
			}
		}
		
		// Aggregation expressions are only checked when a model is known
		if (slo.getModel() == null)
			return;
		
		String aggregationWarning = rule.getAggregateWarning();
		String aggregationViolation = rule.getAggregateViolation();
		
		// On a non-composite resource, blank aggregate expressions are tolerated and only
		// non-blank ones are reported.
		if (!slo.getCompositeResource()) {
			if (aggregationWarning != null && aggregationWarning.trim().length() > 0) {
				errors.add(makeError(ErrorCodes.NO_AGG_WARNING_SHOULD_BE_SPECIFIED, new Object[]{slo.getModelname(), slo.getName()}));
			}

			if (aggregationViolation != null && aggregationViolation.trim().length() > 0) {
				errors.add(makeError(ErrorCodes.NO_AGG_VIOLATION_SHOULD_BE_SPECIFIED, new Object[]{slo.getModelname(), slo.getName()}));
			}
		}
		else {
			// A composite resource needs at least one aggregation expression
			if (aggregationWarning == null && aggregationViolation == null) {
				errors.add(makeError(ErrorCodes.NO_AGGR_EXPR, new Object[]{rule.getName(), slo.getName()},
						Integer.toString(rule.getPriority()), rule.getTag()));
			}
		
			// A non-null but blank aggregate expression counts as given here and is then compiled
			// like any other.
			if (aggregationWarning != null) {
				
				if (rule.getAggregateWarning().trim().length() > 4000) {
					errors.add(makeError(ErrorCodes.AGGR_WARNING_EXPR_TOO_LONG, new Object[]{htmlize(rule.getAggregateWarning()), rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
					return;
				}
				
				try {
					// Aggregate expressions are compiled with 1 as the first argument instead of
					// the 0 used for plain ones.
					compiler.compile(1, rule.getAggregateWarning(), null);
				}
				catch (Exception ex) {
					errors.add(makeError(ErrorCodes.INVALID_AGGR_WARNING_EXPR, new Object[]{htmlize(rule.getAggregateWarning()), rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
			}
			
			if (aggregationViolation != null) {
				
				if (rule.getAggregateViolation().trim().length() > 4000) {
					errors.add(makeError(ErrorCodes.AGGR_VIOLATION_EXPR_TOO_LONG, new Object[]{htmlize(rule.getAggregateViolation()), rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
					return;
				}
				
				try {
					compiler.compile(1, rule.getAggregateViolation(), null);
				}
				catch (Exception ex) {
					errors.add(makeError(ErrorCodes.INVALID_AGGR_VIOLATION_EXPR, new Object[]{htmlize(rule.getAggregateViolation()), rule.getName(), slo.getName()},
							Integer.toString(rule.getPriority()), rule.getTag()));
				}
			}
		}
	}

	@Override
	public String getId() {
		return SLORulesRule.class.getName();
	}
	
	/**
	 * Escapes <, >, & and " as entities, turns each newline into "<BR>" followed by CRLF, and
	 * drops carriage returns. For example, "a<b\r\n" becomes "a&lt;b<BR>\r\n". Every caller passes
	 * a string it has already checked for null.
	 */
	private static String htmlize(String in) {

		char[] message = new char[in.length()];
		
		in.getChars(0, in.length(), message, 0);
		StringBuilder result = new StringBuilder(message.length + 50);

		for (int i = 0; i < message.length; i++) {
			switch (message[i]) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\n':
				result.append("<BR>\r\n");
				break;
			case '\r':
				break;
			default:
				result.append(message[i]);
			} // switch
		} // for
		return result.toString();
	}
	
	/**
	 * Joins with "|" and no trailing separator: ["a", "b"] gives "a|b", and an empty list gives
	 * "". It receives the sorted set's contents, which is why stored tags end up in sorted order.
	 */
	private String compileTags(List<String> tags) {
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (String tag: tags) {
			if (!first)
				buf.append("|");
			first = false;
			buf.append(tag);
		}
		return buf.toString();
	}
}

/*
 * Maps each option to the value it parsed from an argument array. parse wraps the arguments in one
 * token list behind a cursor and asks every option in turn to read from it. Because options mark
 * the tokens they take as used, an option handled earlier can take a token that a later one would
 * also match. Options are handled in HashMap key order, not by their order.
 */
package com.elrorio.util.cli;

import com.elrorio.util.ListCursor;
import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionParser {

	private final Map<Option, String> values;

	public OptionParser(Option... options) {
		values = new HashMap<>();

		for (Option option : options) {
			// Null stands for "no value yet", which is what hasValue tests.
			values.put(option, null);
		}
	}

	public OptionParser(Collection<Option> options) {
		this(options.toArray(new Option[options.size()]));
	}

	public void parse(String[] args) {
		Preconditions.checkNotNull(args);

		assignValues(args);
	}

	public Option[] getOptions() {
		Collection<Option> options = values.keySet();
		return options.toArray(new Option[options.size()]);
	}

	public String getValue(Option option) {
		return values.get(option);
	}

	public boolean hasValue(Option option) {
		return getValue(option) != null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		Option[] options = getOptions();
		// Sorting relies on the options' compareTo, so AbstractOption instances print in order.
		Arrays.sort(options);

		for (int i = 0; i < options.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}

			sb.append(options[i]);
		}

		return sb.toString();
	}

	private void assignValues(String[] rawTokens) {
		ListCursor<Token> tokens = toTokens(rawTokens);

		for (Option key : values.keySet()) {
			// A required option without a match throws here, leaving entries already processed
			// updated and the rest holding earlier results.
			String option = key.parse(tokens);
			values.put(key, option);
		}
	}

	private ListCursor<Token> toTokens(String[] rawTokens) {
		List<Token> tokens = new ArrayList<Token>();
		for (String token : rawTokens) {
			tokens.add(new Token(token));
		}

		return new ListCursor<Token>(tokens);
	}
}

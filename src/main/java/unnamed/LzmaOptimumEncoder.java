/*
 * Chooses the next LZMA symbol quickly without pricing every option. It returns a length and
 * records the choice in back: -1 for a literal, 0 to 3 for one of the recent repeat distances, or
 * a new match's distance plus 4. The longest repeat match is weighed against the longest new
 * match, and repeats are favoured unless the new match is clearly longer. One byte of lookahead
 * then lets a literal be chosen if the next position offers something better. Matches are fetched
 * only when readAhead is -1; otherwise the lookahead cached in matchCache is reused.
 */
package unnamed;

public final class LzmaOptimumEncoder extends LzmaEncoderBase {

	public LoadResult2 matchCache;

	public LzmaOptimumEncoder(RangeEncoderBase rangeEncoder, MatchFinder matchFinder,
                              int posStateBits, int lc, int lp, int fastBytes, int matchCycles) {
		super(rangeEncoder, matchFinder, posStateBits, lc, lp, fastBytes, matchCycles);
	}

	@Override
    public final int getOptimalLength() {
		if (readAhead == -1)
			matchCache = getMatches();

		back = -1;

		MatchFinder matchFinder = this.matchFinder;
		int availableDataInWindow = matchFinder.writePos
				- matchFinder.readPos;
		// 273 is the LZMA maximum match length.
		int maxLength = Math.min(availableDataInWindow, 273);

		// Fewer than 2 bytes can't form a match, so a literal is returned with back left at -1.
		if (maxLength < 2)
			return 1;

		int currentBestLength = 0;
		int currentBestDistIndex = 0;

		for (int currentDistIndex = 0; currentDistIndex < 4; ++currentDistIndex) {
			int matchDistance = repDistances[currentDistIndex];
			int currentMatchLen = matchFinder.getMatchLength(matchDistance,
					maxLength);

			if (currentMatchLen < 2)
				continue;

			if (currentMatchLen >= niceLength) {
				back = currentDistIndex;

				// skip moves the match finder past the rest of the accepted match.
				skip(currentMatchLen - 1);
				return currentMatchLen;
			}

			if (currentMatchLen > currentBestLength) {
				currentBestLength = currentMatchLen;
				currentBestDistIndex = currentDistIndex;
			}
		}

		int currentMatchLen = 0;
		int matchDistance = 0;

		if (matchCache.count > 0) {
			currentMatchLen = ((int[]) matchCache.lengths)[matchCache.count - 1];
			matchDistance = ((int[]) matchCache.distances)[matchCache.count - 1];

			if (currentMatchLen >= niceLength) {
				back = matchDistance + 4;
				skip(currentMatchLen - 1);
				return currentMatchLen;
			}

			// The longest match gives way to the next shorter one when that one is exactly one
			// byte shorter and its distance is under a 128th as large. For example, length 10 at
			// distance 4096 yields to length 9 at distance 20, since 20 < 32.
			while (true) {
				if ((matchCache.count > 1)
						&& (currentMatchLen == (((int[]) matchCache.lengths)[matchCache.count - 2] + 1))
						&& (((int[]) matchCache.distances)[matchCache.count - 2] < (matchDistance >>> 7))) {
					matchCache.count--;

					currentMatchLen = ((int[]) matchCache.lengths)[matchCache.count - 1];
					matchDistance = ((int[]) matchCache.distances)[matchCache.count - 1];

					continue;
				}

				// A length-2 match at distance 128 or more becomes length 1, which the check below
				// turns into a literal.
				if ((currentMatchLen == 2) && (matchDistance >= 128))
					currentMatchLen = 1;
				break;
			}

		}

		// The repeat wins if it is at most 1 byte shorter than the new match. It may be 2 shorter
		// when the distance is at least 512, or 3 shorter when it is at least 32768. For example,
		// repeat 5 against new 7 at distance 600 takes the repeat.
		if ((currentBestLength >= 2)
				&& ((((currentBestLength + 1) >= currentMatchLen)
						|| ((((currentBestLength + 2) >= currentMatchLen) && (matchDistance >= 512))
                        || ((currentBestLength + 3) >= currentMatchLen) && (matchDistance >= 32768))))) {
			back = currentBestDistIndex;

			skip(currentBestLength - 1);
			return currentBestLength;
		}

		if ((currentMatchLen < 2) || (maxLength <= 2))
			return 1;

		// The lookahead at the next byte is kept in matchCache for the next call; if it beats the
		// current match, a literal is emitted now.
		matchCache = getMatches();

		if (matchCache.count > 0) {
			int len1 = ((int[]) matchCache.lengths)[matchCache.count - 1];
			int dist1 = ((int[]) matchCache.distances)[matchCache.count - 1];

			if (((len1 >= currentMatchLen) && (dist1 < matchDistance))
					|| (((len1 == currentMatchLen + 1) && (matchDistance >= dist1 >>> 7)))
							|| (len1 > currentMatchLen + 1)
							|| ((len1 + 1 >= currentMatchLen)
									&& (currentMatchLen >= 3) && (dist1 < matchDistance >>> 7)))
				return 1;

		}

		// If any repeat distance already covers currentMatchLen-1 bytes, with a minimum of 2, the
		// new match is dropped and a literal is returned.
		int maxCheckLen = Math.max(currentMatchLen - 1, 2);
		for (int i1 = 0; i1 < 4; ++i1) {
			int distTemp = repDistances[i1];
			if (matchFinder.getMatchLength(distTemp, maxCheckLen) != maxCheckLen)
				continue;

			return 1;
		}

		back = matchDistance + 4;
		// The length is reduced by 2 here because the lookahead getMatches above has already
		// advanced one more byte.
		skip(currentMatchLen - 2);
		return currentMatchLen;
	}
}

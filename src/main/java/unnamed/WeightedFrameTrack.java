/*
 * Track selection that holds a frame source and provides computeWeights, which turns the tracks
 * chosen from two track groups into per-group lists of checkpoints. Each checkpoint pairs the sum
 * of both groups' current values with that group's own current value. The groups step up through
 * their sorted format bitrates in an order set by the log-scale midpoints between neighbouring
 * bitrates, and accumulateWeights appends one checkpoint to every active group at each step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WeightedFrameTrack extends TrackSelectionBase {
    public final FrameSource frameSource;
    public final ImmutableSequence sizes;

    public final ClockFactory gridInfo;

    public WeightedFrameTrack(TrackGroupInfo format, int[] supportedEncodings, int type, FrameSource frameSource, long durationUs, long timescale, long displayDuration, int encoderDelay, int encoderPadding, float translationX, float translationY, List sizes, ClockFactory gridInfo) {
        super(format, supportedEncodings, 0);
        this.frameSource = frameSource;
        this.sizes = ImmutableSequence.copyOf(sizes);
        this.gridInfo = gridInfo;
    }

    /**
     * Only indices 0 and 1 are read, so the array needs at least two elements; either element may
     * be null.
     */
    public static ImmutableSequence computeWeights(TrackDefinition[] timesUsList) {
        List<SequenceBuilder> listOfLists = new ArrayList<>();
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < 2; adaptationGroupIndex++) {
            TrackDefinition adaptationGroupTimesUs = timesUsList[adaptationGroupIndex];
            // A group that is null or has at most one track gets no checkpoint list and ends as an
            // empty sequence; every other group starts with the checkpoint (0, 0).
            if (adaptationGroupTimesUs == null || adaptationGroupTimesUs.tracks.length <= 1) {
                listOfLists.add(null);
            } else {
                SequenceBuilder lowerBounds = new SequenceBuilder();
                lowerBounds.add(new WeightCheckpoint(0L, 0L));
                listOfLists.add(lowerBounds);
            }
        }
        long[][] adaptationGroupsIncludedTimesUs = new long[2][];
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < 2; adaptationGroupIndex++) {
            TrackDefinition adaptationGroupTimesUs = timesUsList[adaptationGroupIndex];
            if (adaptationGroupTimesUs == null) {
                adaptationGroupsIncludedTimesUs[adaptationGroupIndex] = new long[0];
            } else {
                adaptationGroupsIncludedTimesUs[adaptationGroupIndex] = new long[adaptationGroupTimesUs.tracks.length];
                for (int timesUsIndex = 0; timesUsIndex < adaptationGroupTimesUs.tracks.length; timesUsIndex++) {
                    // The value read is the bitrate of each chosen track's format; -1 is replaced
                    // by 0, so an unknown bitrate counts as zero in the sums.
                    long frameTimeUs = adaptationGroupTimesUs.group.formatAt(adaptationGroupTimesUs.tracks[timesUsIndex]).bitrate;
                    if (frameTimeUs == -1L) {
                        frameTimeUs = 0L;
                    }
                    adaptationGroupsIncludedTimesUs[adaptationGroupIndex][timesUsIndex] = frameTimeUs;
                }
                // Ascending order puts the lowest bitrate at index 0, so stepping the index later
                // only moves a group upward.
                Arrays.sort(adaptationGroupsIncludedTimesUs[adaptationGroupIndex]);
            }
        }
        int[] adaptationGroupIncludedTimesIndices = new int[2];
        long[] averageAdaptationGroupIncludedTimesUs = new long[2];
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < 2; adaptationGroupIndex++) {
            // Each group starts at its lowest bitrate, or 0 when it has no tracks; a single-track
            // group still adds its bitrate to every sum.
            averageAdaptationGroupIncludedTimesUs[adaptationGroupIndex] =
                    (adaptationGroupsIncludedTimesUs[adaptationGroupIndex].length == 0)
                            ? 0
                            : adaptationGroupsIncludedTimesUs[adaptationGroupIndex][0];
        }
        accumulateWeights(listOfLists, averageAdaptationGroupIncludedTimesUs);
        // Keys are kept in natural order, so the values come out by ascending ratio across both
        // groups.
        WeightMultimap weights = MultimapBuilders.orderedKeys(Orderings.natural()).listValues(2).build();
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < 2; adaptationGroupIndex++) {
            int timesUsCount = adaptationGroupsIncludedTimesUs[adaptationGroupIndex].length;
            // A group with n bitrates adds n-1 entries, one per gap, so the later per-group index
            // increments stop at n-1 and stay inside the array.
            if (timesUsCount > 1) {
                double[] weightsForAdaptationGroup = new double[timesUsCount];
                for (int timeUsIndex = 0; timeUsIndex < adaptationGroupsIncludedTimesUs[adaptationGroupIndex].length; timeUsIndex++) {
                    long timeUs = adaptationGroupsIncludedTimesUs[adaptationGroupIndex][timeUsIndex];
                    weightsForAdaptationGroup[timeUsIndex] =
                            (timeUs == -1) ? 0 : Math.log((double) timeUs);
                }
                double minWeight = weightsForAdaptationGroup[0];
                double maxWeight = weightsForAdaptationGroup[weightsForAdaptationGroup.length - 1];
                double totalRange = maxWeight - minWeight;
                for (int i = 0; i < weightsForAdaptationGroup.length - 1; i++) {
                    double averageBoundary = (weightsForAdaptationGroup[i] + weightsForAdaptationGroup[i + 1]) * 0.5;
                    // The ratio places the midpoint of two neighbouring log bitrates between the
                    // group's log minimum and maximum. For bitrates 200, 800 and 3200 this gives
                    // 0.25 and 0.75, while a group whose bitrates are all equal gets 1.
                    double ratio = (totalRange == 0) ? 1 : ((averageBoundary - minWeight) / totalRange);
                    weights.put(ratio, adaptationGroupIndex);
                }
            }
        }
        // Each value is a group to step up, in ratio order. For group 0 at [100, 400] (ratio 0.5)
        // and group 1 at [200, 800, 3200], the sums after the start run 300, 900, 1200 and 3600,
        // ending with group 0 at 400 and group 1 at 3200.
        ImmutableSequence adaptationGroupIndicesForEachWeightLowerBound = ImmutableSequence.copyOf(weights.values());
        for (int i = 0; i < adaptationGroupIndicesForEachWeightLowerBound.size(); i++) {
            int adaptationGroupIndex = (Integer) adaptationGroupIndicesForEachWeightLowerBound.get(i);
            adaptationGroupIncludedTimesIndices[adaptationGroupIndex]++;
            averageAdaptationGroupIncludedTimesUs[adaptationGroupIndex] =
                    adaptationGroupsIncludedTimesUs[adaptationGroupIndex][adaptationGroupIncludedTimesIndices[adaptationGroupIndex]];
            accumulateWeights(listOfLists, averageAdaptationGroupIncludedTimesUs);
        }
        // Double the current value of every group that has checkpoints before the final checkpoint.
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < 2; adaptationGroupIndex++) {
            if (listOfLists.get(adaptationGroupIndex) != null) {
                averageAdaptationGroupIncludedTimesUs[adaptationGroupIndex] += averageAdaptationGroupIncludedTimesUs[adaptationGroupIndex];
            }
        }
        // The final checkpoint uses the doubled values; in the example above the total becomes
        // 7200, with 800 recorded for group 0 and 6400 for group 1. A single-track group is not
        // doubled but still counts in the sum.
        accumulateWeights(listOfLists, averageAdaptationGroupIncludedTimesUs);

        SequenceBuilder builder = new SequenceBuilder();
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < listOfLists.size(); adaptationGroupIndex++) {
            SequenceBuilder adaptationGroupWeightsUsLowerBounds = listOfLists.get(adaptationGroupIndex);
            // The result always holds exactly two sequences in group order, with an empty one for
            // each group that had no list.
            builder.add((adaptationGroupWeightsUsLowerBounds == null) ? ImmutableSequence.empty() : adaptationGroupWeightsUsLowerBounds.build());
        }
        return builder.build();
    }

    /**
     * Sums the first two current values and appends a checkpoint (sum, own value) to each non-null
     * list; groups without a list are skipped but still count in the sum.
     */
    public static void accumulateWeights(List<SequenceBuilder> weightsUsLowerBounds, long[] averageLocalTimesUs) {
        long localTimeUs = 0;
        for (int trackIndex = 0; trackIndex < 2; trackIndex++) {
            localTimeUs += averageLocalTimesUs[trackIndex];
        }
        for (int adaptationGroupIndex = 0; adaptationGroupIndex < weightsUsLowerBounds.size(); adaptationGroupIndex++) {
            SequenceBuilder localTimesUsLowerBounds = weightsUsLowerBounds.get(adaptationGroupIndex);
            if (localTimesUsLowerBounds == null) {
                continue;
            }
            localTimesUsLowerBounds.add(new WeightCheckpoint(localTimeUs,
                    averageLocalTimesUs[adaptationGroupIndex]));
        }
    }


}

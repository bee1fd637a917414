/*
 * Parses statistics replies: parseBody ignores the reply text and returns a new, empty
 * StatisticsResponse each time, so no reply content is kept.
 */
package com.baidu.duersdk.voice.statistics.http.parser;

import com.baidu.duersdk.voice.statistics.http.response.StatisticsResponse;
import com.baidu.robot.framework.network.http.parser.BaseParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;

public class StatisticsParser extends BaseParser {

    @Override
    protected ResponseParser createParser() {
        return null;
    }

    @Override
    protected Object parseBody(String s) {
        return new StatisticsResponse();
    }

    @Override
    protected Object parseFakeBody(String s) {
        return null;
    }
}

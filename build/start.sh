#!/usr/bin/env bash
# The start: builds, then runs the stand-in platform server and the app under Robolectric with the
# example host (src/test/java/com/GalsaBex/HuiZhan/Example.java), which reads bridge calls, one a
# line, from standard input; its arguments go on to java (-Dstubs.google.account=g1). The server
# listens on localhost:443, so run it as root.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null
exec java "$@" -Drobolectric.usePreinstrumentedJars=false -Djavax.net.ssl.trustStore=target/stub-trust.p12 \
  -Djavax.net.ssl.trustStorePassword=changeit -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  com.GalsaBex.HuiZhan.Example

#!/bin/bash
# Build step run by the pom: a self-signed certificate for every host name in stubs/hosts, kept in
# target/backend.jks for the backend replacement's HTTPS side, and the trust store that the tests
# and the start command hand to the app's JVM (target/confianza.jks). Made once per target/.
set -e
t=target
[ -f $t/confianza.jks ] && exit 0
mkdir -p $t
san=$(grep -v '^#' stubs/hosts | tr -s ' ' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
  -ext "SAN=$san" -keystore $t/backend.jks -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore $t/backend.jks -storepass changeit -file $t/backend.cer
keytool -importcert -noprompt -alias backend -file $t/backend.cer -keystore $t/confianza.jks -storepass changeit

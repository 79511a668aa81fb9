#!/usr/bin/env bash
# Makes the stand-in web server's certificate (for every host it stands in for) and a trust store
# that holds it, in the folder given; the tests and the start command pass the trust store to the JVM.
set -euo pipefail
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
hosts=dns:updates.example,dns:releases.example,dns:api.example,dns:builder.example,dns:api.builder.example,dns:dl.example
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$hosts" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias standin -file "$dir/server.cer" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass changeit
